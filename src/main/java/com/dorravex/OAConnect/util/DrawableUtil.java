/*
 * Builds background drawables in code and installs them on views. It makes either a rounded,
 * bordered fill or a state list that swaps images or colours while the view is selected or
 * pressed. The bitmap variant wraps its bitmaps with the application's Resources and then reuses
 * the drawable variant.
 */
package com.dorravex.OAConnect.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dorravex.OAConnect.ui.GlobalApplication;

public class DrawableUtil
{

    public static void setShapeDrawable(View vw, String sStrokeColor, String sFillColor)
    {
        // Stroke, radius and padding are raw pixels, not dp, so the shape looks smaller on denser
        // screens.
        int strokeWidth = 1; // 1px not dp 边框宽度
        int roundRadius = 5; // 5px not dp 圆角半径
        int padding_left = 5;
        int padding_right = 5;
        int padding_top = 2;
        int padding_bottom = 2;
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so both
        // colour strings must be valid.
        int strokeColor = Color.parseColor(sStrokeColor);// "#2E3135" 边框颜色
        int fillColor = Color.parseColor(sFillColor);// 内部填充颜色

        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        // The padding is set on the view itself and replaces any padding it had before.
        vw.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        vw.setBackgroundDrawable(gd);

    }

    /**
     * 设置控件状态显示drawable
     * 
     * @param view
     *            控件
     * @param drawableNormal
     *            未选择状态显示的图
     * @param drawableSelect
     *            选择状态显示的图
     */
    @SuppressWarnings("deprecation")
    public static void setSelectorDrawable(View view, Drawable drawableNormal, Drawable drawableSelect)
    {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, so the selected entry comes
        // first. The negated attribute matches when the view is not selected.
        drawable.addState(new int[]
        {
                android.R.attr.state_selected
        }, drawableSelect);
        drawable.addState(new int[]
        {
                -android.R.attr.state_selected
        }, drawableNormal);
        view.setBackgroundDrawable(drawable);
    }

    /**
     * 设置状态显示图
     */
    public static void setSelectorBitmap(ImageView view, Bitmap bitmapNormal, Bitmap bitmapSelect)
    {
        // BitmapDrawable takes its density from the Resources passed in, so
        // GlobalApplication.globalContext must be set before this runs.
        Drawable draNormal = new BitmapDrawable(GlobalApplication.globalContext.getResources(), bitmapNormal);
        Drawable draSelect = new BitmapDrawable(GlobalApplication.globalContext.getResources(), bitmapSelect);
        setSelectorDrawable(view, draNormal, draSelect);
    }

    /*
     * 设置按下颜色
     */
    @SuppressWarnings({
            "deprecation", "unused"
    })
    public static void setPressColor(View view, int colorNormal, int colorSelect)
    {
        StateListDrawable background = new StateListDrawable();
        // Uses the same first-match order as setSelectorDrawable: the pressed colour shows while
        // the view is pressed, and the normal colour shows otherwise.
        background.addState(new int[]
        {
                android.R.attr.state_pressed
        }, new ColorDrawable(colorSelect));
        background.addState(new int[]
        {
                -android.R.attr.state_pressed
        }, new ColorDrawable(colorNormal));
        view.setBackgroundDrawable(background);
    }

}
