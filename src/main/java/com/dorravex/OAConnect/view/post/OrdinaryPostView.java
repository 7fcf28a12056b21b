/*
 * Builds the detail content view for an ordinary post. The title and smiley body come from
 * OrdinaryPostInfo, while the cream flag, author and post id come from the PostInfo given to the
 * constructor. When the post carries a share URL, a card with its summary and a center-cropped
 * 50dp icon is shown. Tapping the card opens WebViewActivity with that URL plus origin extras
 * drawn from both objects. isCollect is passed through unchanged to that activity.
 */
package com.dorravex.OAConnect.view.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.circle.PostDetails.OrdinaryPostInfo;
import com.dorravex.OAConnect.model.circle.details.PostInfo;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

/**
 * 普通帖子（也用于问答和未知类型）：标题、正文，分享的链接显示为一张可点击的卡片。
 */
public class OrdinaryPostView extends BasePostView {
    private TextView contentView;
    private LinearLayout shareLayout;//分享链接卡片
    private ImageView shareIconView;
    private TextView shareSummaryView;
    /**
     * Supplies the cream flag and the author and id extras for the web page, so it must be
     * non-null before bindData runs.
     */
    private PostInfo post;
    private boolean isCollect;//打开的网页是否可收藏

    /**
     * The context is cast to Activity, so it must be an Activity.
     */
    public OrdinaryPostView(Context context, PostInfo post, boolean isCollect) {
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        this.post = post;
        this.isCollect = isCollect;
    }

    /**
     * Unlike the other post views this takes no jing flag; bindData reads post.isJing() instead.
     */
    public View createView(OrdinaryPostInfo ordinaryPostInfo) {
        rootView = inflater.inflate(R.layout.circle_ordinary_post_content, null);
        bindViews(rootView);
        bindData(ordinaryPostInfo);
        return rootView;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        contentView = (TextView) rootView.findViewById(R.id.tv_ordinary_post_content);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_ordinary_post_share);
        shareIconView = (ImageView) rootView.findViewById(R.id.iv_ordinary_post_share_icon);
        shareSummaryView = (TextView) rootView.findViewById(R.id.tv_ordinary_post_share_summary);
    }

    public void bindData(final OrdinaryPostInfo ordinaryPostInfo) {
        bindHeader(post.isJing(), ordinaryPostInfo.getTitle());
        bindText(contentView, ordinaryPostInfo.getContent());
        // 分享的链接：点击卡片用网页打开，来源与动态里的分享相同（from 7）
        if (TextUtils.isEmpty(ordinaryPostInfo.getShareUrl())) {
            // Without a share URL the card is hidden and its summary, icon and click listener are
            // left unset.
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
            shareSummaryView.setText(ordinaryPostInfo.getShareSummary());
            // The icon is requested at 50dp by 50dp converted to pixels and center-cropped to fill
            // the card's image view.
            GlideUtils.loadImageWithCenterCrop(ordinaryPostInfo.getShareIcon(), DeviceUtil.dp2px(50), DeviceUtil.dp2px(50), shareIconView);
            // The listener captures this ordinaryPostInfo, so a later bindData call replaces it
            // with one for the new data.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", ordinaryPostInfo.getShareUrl());
                    intent.putExtra("from", 7);
                    // Origin id and name are the post author's, and resourceId is the post id,
                    // which ties the opened page back to this post.
                    intent.putExtra("originId", post.getOwnerId());
                    intent.putExtra("originName", post.getNickName());
                    intent.putExtra("originImg", ordinaryPostInfo.getShareIcon());
                    intent.putExtra("resourceId", post.getId());
                    intent.putExtra("isCollect", isCollect);
                    activity.startActivity(intent);
                }
            });
        }
    }
}
