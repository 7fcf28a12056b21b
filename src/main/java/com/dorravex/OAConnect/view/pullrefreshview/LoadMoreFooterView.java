/*
 * Classic footer from the SmartRefreshLayout library with every state text replaced by the app's
 * own strings, a 14sp title and the Translate spinner style, so the footer moves together with the
 * list content while pulled.
 */
package com.dorravex.OAConnect.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;

import com.dorravex.OAConnect.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * 列表上拉“加载更多”的底部控件，文字取自应用自己的字符串。
 */
public class LoadMoreFooterView extends ClassicsFooter {

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPulling = context.getString(R.string.pull_to_load_more);
        mTextRelease = context.getString(R.string.pull_to_release_load_more);
        mTextLoading = context.getString(R.string.pull_to_loading_more);
        // The refreshing state reuses the loading-more text, so both states read the same.
        mTextRefreshing = context.getString(R.string.pull_to_loading_more);
        mTextFinish = context.getString(R.string.pull_to_load_finish);
        mTextFailed = context.getString(R.string.pull_to_load_failed);
        mTextNothing = context.getString(R.string.pull_to_load_more_complete);
        // The title view is set directly here so the first text shown uses the app's pulling
        // string rather than the library default.
        mTitleText.setText(mTextPulling);
        setTextSizeTitle(14.0F);
        setSpinnerStyle(SpinnerStyle.Translate);
    }
}
