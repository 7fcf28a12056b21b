/*
 * Draws map marker images. createTextViewBitmap renders a label into its own bitmap. combination
 * then places that bitmap and an icon on one canvas whose size is the sum of both widths and both
 * heights, so the two never overlap.
 */
package com.dorravex.OAConnect.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * 地图标注图: a text bubble and its combination with the marker's icon.
 */
public class MapMarkerUtil {

    /**
     * The text in a rounded white bubble, at textSize sp.
     */
    public static Bitmap createTextViewBitmap(Activity activity, String text, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, activity.getResources().getDisplayMetrics()));
        paint.setColor(Color.parseColor("#333333"));
        String s = text == null ? "" : text;
        int padding = DeviceUtil.dp2px(4);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(s)) + padding * 2;
        // The height spans the font's full top-to-bottom extent plus padding above and below, so
        // both ascenders and descenders fit.
        int height = (int) Math.ceil(fm.bottom - fm.top) + padding * 2;
        // Math.max guards against a zero width or height, which Bitmap.createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, bg);
        // fm.top is negative, so padding - fm.top puts the baseline low enough that the tallest
        // glyphs start just below the top padding.
        canvas.drawText(s, padding, padding - fm.top, paint);
        return bitmap;
    }

    /**
     * The icon with the text bubble beside it; quadrant 1..4 puts the bubble at the top right,
     * top left, bottom left or bottom right of the icon.
     */
    public static Bitmap combination(Bitmap icon, Bitmap text, int quadrant) {
        // Example: a 40x40 icon and a 100x30 bubble give a 140x70 canvas. In the default quadrant
        // the icon sits at (0,30) and the bubble at (40,0), leaving the other two corners
        // transparent.
        int w = icon.getWidth() + text.getWidth();
        int h = icon.getHeight() + text.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float iconX, iconY, textX, textY;
        switch (quadrant) {
            case 2:
                textX = 0; textY = 0; iconX = text.getWidth(); iconY = text.getHeight();
                break;
            case 3:
                iconX = text.getWidth(); iconY = 0; textX = 0; textY = icon.getHeight();
                break;
            case 4:
                iconX = 0; iconY = 0; textX = icon.getWidth(); textY = icon.getHeight();
                break;
            default:
                iconX = 0; iconY = text.getHeight(); textX = icon.getWidth(); textY = 0;
                break;
        }
        canvas.drawBitmap(icon, iconX, iconY, null);
        canvas.drawBitmap(text, textX, textY, null);
        return result;
    }
}
