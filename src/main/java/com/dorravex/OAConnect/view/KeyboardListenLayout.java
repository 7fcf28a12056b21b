/*
 * Detects the soft keyboard from the layout passes of a root that the window resizes. onLayout
 * stores each bottom edge, keeps the largest one seen as the reference, and reports changes
 * through the listener set with setOnKeyboardStateChangedListener. The first pass reports INIT
 * only. Later passes report SHOW when the bottom drops below the reference and HIDE when it
 * reaches it again, each once per change.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘显示/隐藏的根布局（窗口需 adjustResize）：布局底边比记录到的最大底边小即键盘弹出，
 * 回到最大底边即键盘收起。
 */
public class KeyboardListenLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_INIT = -1;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private boolean hasInit = false;
    private boolean hasKeyboard = false;
    /**
     * Reference bottom; it only ever grows.
     */
    private int maxBottom;
    private int layoutBottom;
    private KeyboardStateListener listener;

    public KeyboardListenLayout(Context context) {
        super(context);
    }

    public KeyboardListenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    /**
     * Bottom of this layout at its last layout pass, i.e. the top edge of the keyboard while it
     * shows.
     */
    public int getKeyboardLayoutbottom() {
        return layoutBottom;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutBottom = b;
        if (!hasInit) {
            hasInit = true;
            maxBottom = b;
            notifyState(KEYBOARD_STATE_INIT);
            return;
        }
        // Raising the reference first means a taller pass lands in the hide branch, not the show
        // branch.
        if (b > maxBottom) {
            maxBottom = b;
        }
        if (b < maxBottom) {
            // Example: with reference 1920, a pass at 1100 reports SHOW once; further passes at
            // 1100 stay silent because hasKeyboard is already true.
            if (!hasKeyboard) {
                hasKeyboard = true;
                notifyState(KEYBOARD_STATE_SHOW);
            }
        } else if (hasKeyboard) {
            hasKeyboard = false;
            notifyState(KEYBOARD_STATE_HIDE);
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onKeyboardStateChanged(state);
        }
    }
}
