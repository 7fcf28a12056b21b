/*
 * Keeps one RadioButton checked among buttons nested at any depth under this layout. After
 * inflation, attachButtons walks the tree, records an already-checked button's id and hooks every
 * button so that checking it calls check. check walks the tree again, sets only the matching id
 * checked, stores it and notifies the group listener. protectFromCheckedChange keeps the
 * setChecked calls of that walk from re-entering check.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose radio buttons may sit inside nested layouts (for example a row with a label
 * and a check icon). Checking one button unchecks all the others in the group.
 */
public class LayoutRedioGroup extends LinearLayout {
    /**
     * Stays View.NO_ID until a checked button is found or check runs; if several buttons start
     * checked, the last in traversal order wins.
     */
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean protectFromCheckedChange = false;

    public LayoutRedioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LayoutRedioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the XML children exist; buttons added afterwards get no hook.
        attachButtons(this);
    }

    // 给所有层级中的 RadioButton 设置选中监听
    private void attachButtons(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button.isChecked()) {
                    checkedId = button.getId();
                }
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecks are ignored, and so are the checks made by uncheckOthers while
                        // the flag is set.
                        if (isChecked && !protectFromCheckedChange) {
                            check(buttonView.getId());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                attachButtons((ViewGroup) child);
            }
        }
    }

    /**
     * Checks the button with this id and unchecks the others, then tells the listener.
     */
    public void check(int id) {
        // Without the flag, setChecked(true) on the target would call check again from inside this
        // walk.
        protectFromCheckedChange = true;
        uncheckOthers(this, id);
        protectFromCheckedChange = false;
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this);
        }
    }

    private void uncheckOthers(ViewGroup parent, int id) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // An id matching no button leaves every button unchecked, yet checkedId still takes
            // that id.
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(LayoutRedioGroup group);
    }
}
