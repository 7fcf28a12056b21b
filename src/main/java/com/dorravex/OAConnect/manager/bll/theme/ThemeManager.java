/*
 * Reads the theme colours once from resources through the application context and caches them in a
 * lazily created singleton. The selected tab text and the selected icon tint share the title bar
 * colour. Icon tints are built as ColorMatrix arrays on each call.
 */
package com.dorravex.OAConnect.manager.bll.theme;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * 主题颜色：标题栏底色与按压色，底部标签图标着色用的颜色矩阵（选中/未选中）及选中文字颜色。
 */
public class ThemeManager {
    private static ThemeManager instance;

    private final int titleBarColor;
    private final int titlePressColor;
    private final int selectedColor;
    private final int normalColor;

    /**
     * Needs GlobalApplication.globalContext to be set before the first getInstance; the colours
     * are never reread afterwards.
     */
    private ThemeManager() {
        titleBarColor = ContextCompat.getColor(GlobalApplication.globalContext, R.color.title_bar);
        titlePressColor = ContextCompat.getColor(GlobalApplication.globalContext, R.color.title_bar_dark);
        // The selected colour reuses the title bar colour rather than a resource of its own.
        selectedColor = titleBarColor;
        normalColor = ContextCompat.getColor(GlobalApplication.globalContext, R.color.theme_tab_normal);
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public int getTitlePressColor() {
        return titlePressColor;
    }

    public int getSelectedTextColor() {
        return selectedColor;
    }

    /**
     * 选中图标的颜色矩阵（ColorMatrix 的 4x5 数组）
     */
    public float[] getSelectedColor() {
        return tintMatrix(selectedColor);
    }

    /**
     * 未选中图标的颜色矩阵
     */
    public float[] getNormalColor() {
        // Returns a new array on each call, so a caller may change it without affecting other
        // icons.
        return tintMatrix(normalColor);
    }

    /**
     * Paints every pixel in the given colour and keeps its alpha, so an icon keeps its shape.
     */
    static float[] tintMatrix(int color) {
        // Each RGB row ignores the source pixel and adds the channel as a constant offset, while
        // the alpha row copies the source alpha. For 0xFF3366CC the rows give R 51, G 102 and B
        // 204, and a pixel with alpha 128 keeps alpha 128.
        return new float[]{
                0, 0, 0, 0, Color.red(color),
                0, 0, 0, 0, Color.green(color),
                0, 0, 0, 0, Color.blue(color),
                0, 0, 0, 1, 0};
    }
}
