/*
 * Shared base for the post-detail content views. Each subclass constructor sets activity and
 * inflater, and its createView inflates a layout into rootView, calls bindViews to find the common
 * cream tag and title views plus its own, then calls bindData. bindData fills the views through
 * bindHeader, bindField and bindText. bindField and bindText hide their target view when the value
 * is empty, so missing fields take no space. bindField reads label strings through activity, so
 * activity must be set before any bind.
 */
package com.dorravex.OAConnect.view.post;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.SmileyParser;

/**
 * 帖子详情内容视图的基类：加精标签、标题和文本的绑定。
 * Subclasses set activity and inflater in their constructors and inflate rootView in createView.
 */
public abstract class BasePostView {
    protected Activity activity;
    protected LayoutInflater inflater;
    protected View rootView;
    private TextView creamTagView;//加精标签
    private TextView titleView;//标题

    /**
     * Finds the header views every post content layout includes (circle_post_details_header).
     */
    protected void bindViews(View rootView) {
        // bindHeader uses both fields without a null check, so every subclass layout must contain
        // these two ids.
        creamTagView = (TextView) rootView.findViewById(R.id.tv_post_details_cream);
        titleView = (TextView) rootView.findViewById(R.id.tv_post_details_title);
    }

    /**
     * 加精的帖子显示"精"标签，标题首行缩进让出标签的位置（与列表的缩进相同，23dp）。
     */
    protected void bindHeader(boolean jing, String title) {
        creamTagView.setVisibility(jing ? View.VISIBLE : View.GONE);
        // For an empty or null title the text is cleared, and the title view stays visible only
        // when jing is true.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
            titleView.setVisibility(jing ? View.VISIBLE : View.GONE);
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        if (jing) {
            SpannableString spanTitle = new SpannableString(title);
            // First-line margin is 23dp and following lines get 0, so only the first line moves
            // right to clear the tag while wrapped lines use the full width.
            spanTitle.setSpan(new LeadingMarginSpan.Standard(DeviceUtil.dp2px(23), 0), 0, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spanTitle);
        } else {
            titleView.setText(title);
        }
    }

    /**
     * 文本内容，带表情；为空时隐藏。
     */
    protected void bindText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // The shared parser turns smiley codes in the text into image spans before display.
            textView.setText(SmileyParser.getInstance().addSmileySpansCricle(text));
        }
    }

    /**
     * 带标签的一行，例如"数量：100"；值为空时隐藏。
     */
    protected void bindField(TextView textView, int labelRes, String value) {
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // Label and value are joined with no separator added here, so the label string itself
            // must carry its colon.
            textView.setText(activity.getString(labelRes) + value);
        }
    }
}
