/*
 * Subclasses wire it up in order: initViews finds the three views, initListeners makes
 * tv_appraise_more open AppraiseAllActivity, the belong setters run next, then setAppraiseList.
 * appraiseInfos and appraiseViews are separate lists tied only by index, so appraiseInfos must
 * hold the same items in the same order as the list last passed to setAppraiseList. After a praise
 * or reply succeeds, markPraised and addReply change the item at position and redraw its row in
 * place.
 */
package com.dorravex.OAConnect.ui.appraise;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import com.dorravex.OAConnect.model.appraise.AppraisePraiseInfo;
import com.dorravex.OAConnect.model.appraise.AppraiseReviewInfo;
import com.dorravex.OAConnect.model.server.ZntMyServerModel;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.view.appraise.AppraiseItemView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 带评价区的详情页基类（如服务详情）
 * Shows the appraisals handed to setAppraiseList as AppraiseItemViews and sends their requests:
 * delete (050002) as request code 2 and praise (050005) as request code 3. position holds the
 * index of the item a request was sent for; the subclass handles the replies in networkCallBack.
 * The layout needs ll_appraise_list, view_appraise_divider and tv_appraise_more.
 */
public abstract class BaseAppraiseActivity extends BaseNetWorkActivity implements AppraiseItemView.ActionListener {

    protected LinearLayout appraiseListLayout;
    protected View appraiseDivider;
    protected View moreView;

    /**
     * Data behind the rows; this class never adds to it, so the subclass fills it.
     */
    protected List<AppraiseInfo> appraiseInfos = new ArrayList<>();
    /**
     * One view for each item passed to setAppraiseList, in the same order; indexOf on it gives a
     * row's index.
     */
    protected List<AppraiseItemView> appraiseViews = new ArrayList<>();
    /**
     * 当前请求对应的评价位置
     */
    protected int position;

    /**
     * The type and id stay -1 and "" until the subclass calls the setters. They are read at click
     * or bind time, so later setter calls affect the more link but not rows already bound.
     */
    private int belongType = -1;
    private String belongId = "";
    private ZntMyServerModel serverModel;

    protected void initViews() {
        appraiseListLayout = (LinearLayout) findViewById(R.id.ll_appraise_list);
        appraiseDivider = findViewById(R.id.view_appraise_divider);
        moreView = findViewById(R.id.tv_appraise_more);
    }

    /**
     * Needs initViews first, since moreView is null before it runs.
     */
    protected void initListeners() {
        // 查看全部评价
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AppraiseAllActivity.class);
                intent.putExtra("belongType", belongType);
                intent.putExtra("belongId", belongId);
                intent.putExtra("serverBaseModel", serverModel);
                startActivity(intent);
            }
        });
    }

    public int getBelongType() {
        return belongType;
    }

    public void setBelongType(int belongType) {
        this.belongType = belongType;
    }

    public String getBelongId() {
        return belongId;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    public void setServerModel(ZntMyServerModel serverModel) {
        this.serverModel = serverModel;
    }

    /**
     * 显示评价列表（重建所有条目）
     */
    public void setAppraiseList(List<AppraiseInfo> list) {
        // Clearing both the layout and appraiseViews first keeps them in step, and a null list
        // leaves the section empty.
        appraiseListLayout.removeAllViews();
        appraiseViews.clear();
        if (list == null) {
            return;
        }
        for (AppraiseInfo info : list) {
            AppraiseItemView itemView = new AppraiseItemView(mContext);
            itemView.bind(info, belongType, belongId);
            itemView.setActionListener(this);
            appraiseListLayout.addView(itemView);
            appraiseViews.add(itemView);
        }
    }

    /**
     * 点赞成功：加上自己的名字（自己的评价只计数）
     */
    protected void markPraised(int index) {
        AppraiseInfo info = appraiseInfos.get(index);
        if (info.isPraised()) {
            return;
        }
        // myArchiveId is the receiver of equals, so a null archive id on the item simply counts as
        // someone else's.
        String myArchiveId = LoginConfigStore.load().getArchiveId();
        if (!myArchiveId.equals(info.getArchiveId())) {
            if (info.getPraiseList() == null) {
                info.setPraiseList(new ArrayList<AppraisePraiseInfo>());
            }
            AppraisePraiseInfo praiseInfo = new AppraisePraiseInfo();
            praiseInfo.setArchiveId(myArchiveId);
            praiseInfo.setNickName(LoginConfigStore.load().getNickname());
            info.getPraiseList().add(0, praiseInfo);
        }
        info.setPraised(true);
        // Example: tempZanTotal 4 becomes 5; a second call returns early at the isPraised check,
        // so the count rises only once.
        info.setTempZanTotal(info.getTempZanTotal() + 1);
        rebind(index);
    }

    /**
     * 加一条回复，回复对象取自评价的 clickReplyInfo
     */
    protected void addReply(int index, String replyId, String replyContent) {
        AppraiseInfo info = appraiseInfos.get(index);
        AppraiseReviewInfo clickReplyInfo = info.getClickReplyInfo();
        // The reply entry is added only when a reply target is set and the appraisal is not the
        // user's own, but the count below rises in every case, e.g. tempCommentTotal 2 becomes 3.
        if (clickReplyInfo != null && !LoginConfigStore.load().getArchiveId().equals(info.getArchiveId())) {
            if (info.getReviewList() == null) {
                info.setReviewList(new ArrayList<AppraiseReviewInfo>());
            }
            AppraiseReviewInfo reviewInfo = new AppraiseReviewInfo();
            reviewInfo.setReplyId(replyId);
            // parentId is the id of the entry replied to, and the from/to ids and names are copied
            // from that target.
            reviewInfo.setParentId(clickReplyInfo.getReplyId());
            reviewInfo.setFromId(clickReplyInfo.getFromId());
            reviewInfo.setToId(clickReplyInfo.getToId());
            reviewInfo.setFromName(clickReplyInfo.getFromName());
            reviewInfo.setToName(clickReplyInfo.getToName());
            reviewInfo.setContent(replyContent);
            info.getReviewList().add(reviewInfo);
        }
        info.setTempCommentTotal(info.getTempCommentTotal() + 1);
        rebind(index);
    }

    private void rebind(int index) {
        // An index with no row, e.g. after setAppraiseList got fewer items, just skips the redraw
        // while the data change stays.
        if (index < appraiseViews.size()) {
            appraiseViews.get(index).bind(appraiseInfos.get(index), belongType, belongId);
        }
    }

    /**
     * 点赞（050005），回复按请求码3处理
     */
    @Override
    public void onPraise(AppraiseItemView view) {
        // indexOf returns -1 for a view not in the current list, such as one removed by a later
        // setAppraiseList, and such taps are ignored.
        int index = appraiseViews.indexOf(view);
        if (index < 0) {
            return;
        }
        // Stored before posting so networkCallBack knows which item the reply is about; a second
        // tap before the reply overwrites it.
        position = index;
        JsonObject attrs = new JsonObject();
        attrs.addProperty("belong", belongType);
        attrs.addProperty("belongId", belongId);
        attrs.addProperty("commentId", appraiseInfos.get(index).getCommentId());
        httpPost(3, "", ResponseParser.buildRequest("050005", 1, attrs, null));
    }

    /**
     * 删除评价（050002），回复按请求码2处理
     */
    @Override
    public void onDelete(AppraiseItemView view) {
        int index = appraiseViews.indexOf(view);
        if (index < 0) {
            return;
        }
        position = index;
        JsonObject attrs = new JsonObject();
        attrs.addProperty("commentId", appraiseInfos.get(index).getCommentId());
        httpPost(2, getString(R.string.progress_shanchu), ResponseParser.buildRequest("050002", 1, attrs, null));
    }
}
