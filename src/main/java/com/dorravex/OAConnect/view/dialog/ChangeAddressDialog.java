/*
 * Shows two independent number wheels at the bottom of the screen for picking a lower and an upper
 * bound. The constructor builds the whole view, so setRange and setOnAddressClickListener can be
 * called before show. Either button closes the dialog, and only 确定 reports values.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.dorravex.OAConnect.R;

/**
 * 底部双滚轮区间选择框（如体重范围）
 * setRange sets the bounds of both wheels; 确定 gives the lower and the upper pick, in that
 * order, to the listener.
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

    private NumberPicker minPicker;
    private NumberPicker maxPicker;
    private OnAddressClickListener addressClickListener;

    public ChangeAddressDialog(Context context) {
        super(context, R.style.PhotoSelectDialog);
        setContentView(R.layout.dialog_change_address);
        minPicker = (NumberPicker) findViewById(R.id.np_range_min);
        maxPicker = (NumberPicker) findViewById(R.id.np_range_max);
        // Blocking descendant focus keeps the wheels' inner text fields from taking focus, so
        // values are changed only by scrolling.
        minPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        maxPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        findViewById(R.id.tv_range_cancel).setOnClickListener(this);
        findViewById(R.id.tv_range_ok).setOnClickListener(this);

        // The window is pinned to the bottom and stretched to full width.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
    }

    /**
     * 设置范围，如 "80","200"：下限滚轮停在最小值，上限滚轮停在最大值
     */
    public void setRange(String min, String max) {
        int minValue = Integer.parseInt(min);
        int maxValue = Integer.parseInt(max);
        minPicker.setMinValue(minValue);
        minPicker.setMaxValue(maxValue);
        minPicker.setValue(minValue);
        maxPicker.setMinValue(minValue);
        maxPicker.setMaxValue(maxValue);
        maxPicker.setValue(maxValue);
    }

    public void setOnAddressClickListener(OnAddressClickListener listener) {
        this.addressClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cancel, or 确定 with no listener, only dismisses.
        if (v.getId() == R.id.tv_range_ok && addressClickListener != null) {
            // The wheels are independent, so the smaller pick is always given as the lower bound.
            int a = minPicker.getValue();
            int b = maxPicker.getValue();
            // For example, picks of 150 on the lower wheel and 90 on the upper wheel are reported
            // as "90", "150".
            addressClickListener.onClick("" + Math.min(a, b), "" + Math.max(a, b));
        }
        dismiss();
    }

    public interface OnAddressClickListener {
        void onClick(String min, String max);
    }
}
