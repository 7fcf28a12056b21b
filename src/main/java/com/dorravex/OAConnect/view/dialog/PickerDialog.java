/*
 * Shows a single wheel at the bottom of the screen, listing each entry's "text". Because the
 * wheel's range runs from 0 to the last index, the picked wheel value is directly the index into
 * dataList. The constructor builds everything, and either button dismisses the dialog.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 底部滚轮选择框
 * Each entry is a map with "text" and "value"; the wheel shows the texts and the listener gets the
 * text of the entry picked when 确定 is pressed.
 */
public class PickerDialog extends Dialog implements View.OnClickListener {

    private ArrayList<HashMap<String, String>> dataList;
    private NumberPicker picker;
    private OnValueClickListener valueClickListener;

    public PickerDialog(Context context, ArrayList<HashMap<String, String>> dataList, String title) {
        super(context, R.style.PhotoSelectDialog);
        // The list is kept by reference so onClick can look up the picked entry.
        this.dataList = dataList;
        setContentView(R.layout.dialog_picker);
        TextView titleText = (TextView) findViewById(R.id.tv_picker_title);
        titleText.setText(title);
        findViewById(R.id.tv_picker_cancel).setOnClickListener(this);
        findViewById(R.id.tv_picker_ok).setOnClickListener(this);

        // An entry without a "text" key gives a null label.
        String[] texts = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            texts[i] = dataList.get(i).get("text");
        }
        picker = (NumberPicker) findViewById(R.id.np_picker);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(texts);
        picker.setMinValue(0);
        // An empty list still gives the range 0 to 0, because texts.length - 1 would be -1.
        picker.setMaxValue(Math.max(texts.length - 1, 0));
        // With wrapping off, the wheel stops at the first and last entries instead of looping.
        picker.setWrapSelectorWheel(false);

        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
    }

    public void setOnValueClickListener(OnValueClickListener listener) {
        this.valueClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The size check means an empty list never reaches get(0). For example, picking the third
        // entry gives value 2, and the listener gets dataList.get(2)'s "text".
        if (v.getId() == R.id.tv_picker_ok && valueClickListener != null && dataList.size() > 0) {
            valueClickListener.onClick(dataList.get(picker.getValue()).get("text"));
        }
        dismiss();
    }

    public interface OnValueClickListener {
        void onClick(String value);
    }
}
