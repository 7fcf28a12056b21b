/*
 * Shows text in a child TextView with an expand/collapse toggle below it, which appears only when
 * the text runs past MAX_COLLAPSED_LINES. Collapsed or expanded state is read from, and written
 * back to, the caller's SparseBooleanArray at the row position, so a reused list row shows its own
 * state. Changes set relayout, and the next onMeasure measures the text uncapped to count its
 * lines, then again with the toggle and line cap applied.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 可展开/收起的文字：超过 MAX_COLLAPSED_LINES 行时先收起，点“展开/收起”切换。列表中的每行状态存于调用方的
 * SparseBooleanArray（true 为收起，默认收起），复用行时按 position 恢复。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final int MAX_COLLAPSED_LINES = 3;

    private TextView contentView;
    private TextView toggleView;
    private boolean collapsed = true;
    /**
     * Set by setText and onClick so that only the measure right after a change does the two-pass
     * work.
     */
    private boolean relayout;
    private SparseBooleanArray collapsedStates;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_expandable_text, this, true);
        contentView = (TextView) findViewById(R.id.tv_expandable_content);
        toggleView = (TextView) findViewById(R.id.tv_expandable_toggle);
        toggleView.setOnClickListener(this);
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStates, int position) {
        this.collapsedStates = collapsedStates;
        this.position = position;
        // Rows not yet in the array default to collapsed.
        collapsed = collapsedStates.get(position, true);
        relayout = true;
        contentView.setText(text);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        // Only set after setText has been called; before that the flip affects this view only.
        if (collapsedStates != null) {
            collapsedStates.put(position, collapsed);
        }
        relayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measure the whole text first to learn whether it needs collapsing at all.
        toggleView.setVisibility(GONE);
        contentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Short text keeps the toggle hidden and the uncapped line count.
        if (contentView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        toggleView.setVisibility(VISIBLE);
        toggleView.setText(collapsed ? R.string.expandable_text_expand : R.string.expandable_text_collapse);
        if (collapsed) {
            // When expanded there is no cap to set, because the first pass already removed it.
            contentView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
