package com.dorravex.OAConnect.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含可点击文字（ClickableSpan + LinkMovementMethod）的 TextView：点中链接时只执行链接，
 * 不再触发整行的 OnClickListener。LinkMovementMethod 把行末空白处的轻点也算给行尾的链接，
 * 链接可据 canOpenLink 判断是否真点在文字上，否则用 resetClickState 把这次点击交还给整行。
 */
public class ClickableSpanTextView extends TextView {

    private boolean spanTouched;
    private boolean touchOnText;

    public ClickableSpanTextView(Context context) {
        super(context);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            locateTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * LinkMovementMethod takes the character nearest to the touch, so a tap in the blank space
     * after a line still reaches a link at its end; touchOnText tells whether the tap really lay
     * on the text.
     */
    private void locateTouch(MotionEvent event) {
        spanTouched = false;
        touchOnText = false;
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        touchOnText = y >= 0 && y <= layout.getHeight()
                && x >= layout.getLineLeft(line) && x <= layout.getLineRight(line);
        CharSequence text = getText();
        if (text instanceof Spanned && getMovementMethod() instanceof LinkMovementMethod) {
            spanTouched = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class).length > 0;
        }
    }

    /**
     * A tap that a link receives is not also a click on the whole view, unless the link hands it
     * back with resetClickState.
     */
    @Override
    public boolean performClick() {
        if (spanTouched) {
            spanTouched = false;
            return false;
        }
        return super.performClick();
    }

    /**
     * True when the last tap lay on the text itself, not in the blank space beside it.
     */
    public boolean canOpenLink() {
        return touchOnText;
    }

    public boolean isSpanClickable() {
        return touchOnText;
    }

    public boolean isClickAllowed() {
        return touchOnText;
    }

    /**
     * For a link that declines the tap: the view's own click (its OnClickListener), which the
     * view runs right after the link, goes ahead.
     */
    public void resetClickState() {
        spanTouched = false;
    }

    public void handleTextClick() {
        resetClickState();
    }
}
