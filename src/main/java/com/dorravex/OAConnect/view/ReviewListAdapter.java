/*
 * Binds one article comment with its praises and replies into a view inflated here, and turns taps
 * into requests for the host through ReviewActionListener. setReviewInfo must run first: it fills
 * the header, makes sure both lists exist, works out whether the current user has praised, and
 * draws both lists. The host then calls addPraise, removePraise or addReply with the server's
 * answers; these edit the same lists in place and redraw. replyTarget is shared between the tap
 * handlers, which set it, and addReply, which copies its parent fields and then resets it.
 */
package com.dorravex.OAConnect.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.comment.CommentInfo;
import com.dorravex.OAConnect.model.comment.PraiseInfo;
import com.dorravex.OAConnect.model.comment.ReplyInfo;
import com.dorravex.OAConnect.model.comment.ReviewInfo;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章评论详情的内容：评论人、评论内容、点赞（可取消）、删除自己的评论，以及点赞人和回复列表。
 * Taps on the comment or on a reply choose the reply target; the activity sends the reply and
 * hands the result back through addReply.
 */
public class ReviewListAdapter implements View.OnClickListener {
    private Activity activity;
    private CommonInputBox inputBox;
    private View rootView;
    private ImageView headImage;
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    private TextView articleTitleText;
    private TextView praiseButton;
    private TextView deleteButton;
    private LinearLayout praiseLayout;
    private TextView praiseNamesText;
    private LinearLayout replyListLayout;

    private ReviewActionListener listener;
    private ReviewInfo reviewInfo;
    /**
     * An empty ReplyInfo has no parent fields, so a reply sent against it is shown without a
     * replied-to name.
     */
    private ReplyInfo replyTarget = new ReplyInfo();//要回复的对象，默认回复评论本身
    /**
     * Decides whether the praise button asks to praise or to cancel.
     */
    private boolean isPraised = false;

    public ReviewListAdapter(Activity activity, CommonInputBox inputBox) {
        this.activity = activity;
        this.inputBox = inputBox;
        // Inflated without a parent; the host places getRootView where it wants.
        rootView = LayoutInflater.from(activity).inflate(R.layout.article_review_list, null);
        headImage = (ImageView) rootView.findViewById(R.id.iv_review_user_image);
        nameText = (TextView) rootView.findViewById(R.id.tv_review_user_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_review_time);
        contentText = (TextView) rootView.findViewById(R.id.tv_review_content);
        articleTitleText = (TextView) rootView.findViewById(R.id.tv_review_article_title);
        praiseButton = (TextView) rootView.findViewById(R.id.tv_review_praise);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_review_delete);
        praiseLayout = (LinearLayout) rootView.findViewById(R.id.ll_review_praise);
        praiseNamesText = (TextView) rootView.findViewById(R.id.tv_review_praise_names);
        replyListLayout = (LinearLayout) rootView.findViewById(R.id.ll_review_reply_list);
        praiseButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        contentText.setOnClickListener(this);
    }

    public View getRootView() {
        return rootView;
    }

    public void setReviewActionListener(ReviewActionListener listener) {
        this.listener = listener;
    }

    public ReplyInfo getReplyTarget() {
        return replyTarget;
    }

    /**
     * 评论所属的文章信息（标题）
     */
    public CommentInfo getArticleInfo() {
        // Falls back to an empty CommentInfo so callers read blank fields instead of handling
        // null.
        return reviewInfo == null || reviewInfo.getCommentInfo() == null ? new CommentInfo() : reviewInfo.getCommentInfo();
    }

    public void setReviewInfo(ReviewInfo reviewInfo) {
        this.reviewInfo = reviewInfo;
        // The empty lists created here let addPraise, removePraise, bindPraises and bindReplies
        // use the lists without null checks.
        if (reviewInfo.getPraiseInfo() == null) reviewInfo.setPraiseInfo(new ArrayList<PraiseInfo>());
        if (reviewInfo.getReplyInfo() == null) reviewInfo.setReplyInfo(new ArrayList<ReplyInfo>());
        CommentInfo comment = getArticleInfo();
        GlideUtils.loadImage(comment.getHeadIcon(), R.drawable.contacts_user_default, DeviceUtil.dp2px(40.0f),
                DeviceUtil.dp2px(40.0f), headImage);
        nameText.setText(comment.getNickName());
        timeText.setText(formatDate(comment.getCreateDate()));
        contentText.setText(SmileyParser.getInstance().addSmileySpansCricle(comment.getContent()));
        articleTitleText.setText(comment.getTitle());
        // 只有自己的评论可以删除
        deleteButton.setVisibility(LoginConfigStore.load().getArchiveId().equals(comment.getArchiveId()) ? View.VISIBLE : View.GONE);
        isPraised = false;
        // Set if any praise carries the current user's archive id; the loop does not stop at the
        // first match.
        for (PraiseInfo praise : reviewInfo.getPraiseInfo()) {
            if (LoginConfigStore.load().getArchiveId().equals(praise.getArchiveId())) {
                isPraised = true;
            }
        }
        bindPraises();
        bindReplies();
    }

    public void addPraise(PraiseInfo info) {
        if (reviewInfo == null) return;
        // A null answer from the server still records a praise, filled in from the login config
        // below.
        if (info == null) info = new PraiseInfo();
        // 服务器只回 id 时用当前用户补全
        if (TextUtils.isEmpty(info.getArchiveId())) info.setArchiveId(LoginConfigStore.load().getArchiveId());
        if (TextUtils.isEmpty(info.getNickName())) info.setNickName(LoginConfigStore.load().getNickname());
        // Index 0 puts the newest praiser first in the names line.
        reviewInfo.getPraiseInfo().add(0, info);
        isPraised = true;
        bindPraises();
    }

    public void removePraise() {
        if (reviewInfo == null) return;
        List<PraiseInfo> praises = reviewInfo.getPraiseInfo();
        // Walking backwards keeps indexes valid while removing, and drops every praise by the
        // current user, not only the first.
        for (int i = praises.size() - 1; i >= 0; i--) {
            if (LoginConfigStore.load().getArchiveId().equals(praises.get(i).getArchiveId())) {
                praises.remove(i);
            }
        }
        isPraised = false;
        bindPraises();
    }

    /**
     * 回复成功：补全回复人和被回复人，加到列表末尾，并清空输入框。
     */
    public void addReply(ReplyInfo info) {
        if (reviewInfo == null) return;
        if (info == null) info = new ReplyInfo();
        // Needs the listener set, since the reply text is taken from its EditText when the server
        // returns no content.
        EditText editText = listener.getEditText();
        if (TextUtils.isEmpty(info.getContent())) info.setContent(editText.getText().toString());
        if (TextUtils.isEmpty(info.getArchiveId())) info.setArchiveId(LoginConfigStore.load().getArchiveId());
        if (TextUtils.isEmpty(info.getNickName())) info.setNickName(LoginConfigStore.load().getNickname());
        // Parent fields come from replyTarget only when the server gave none; when the target is
        // the comment itself they stay empty.
        if (TextUtils.isEmpty(info.getParentArchiveId())) {
            info.setParentArchiveId(replyTarget.getParentArchiveId());
            info.setParentNickName(replyTarget.getParentNickName());
        }
        // Filled as a millisecond string when the server sends no date.
        if (TextUtils.isEmpty(info.getCreateDate())) info.setCreateDate(String.valueOf(System.currentTimeMillis()));
        reviewInfo.getReplyInfo().add(info);
        bindReplies();
        // Clearing the text and hint and then resetting replyTarget makes the next send go to the
        // comment itself again.
        editText.setText("");
        editText.setHint(activity.getString(R.string.article_review_input_hint));
        replyTarget = new ReplyInfo();
        inputBox.hideKeyboard();
        inputBox.hideFacePanel();
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until both a listener and a review are set.
        if (listener == null || reviewInfo == null) return;
        switch (v.getId()) {
            case R.id.tv_review_praise:
                // The adapter does not flip isPraised here; it waits for the host to call
                // addPraise or removePraise.
                if (isPraised) {
                    listener.cancelPraise();
                } else {
                    listener.praiseReview();
                }
                break;
            case R.id.tv_review_delete:
                // The dialog's callback asks the host to delete; the adapter keeps showing the
                // comment until the host acts.
                DialogHelper.showChoice(activity, activity.getString(R.string.article_review_delete_warning), R.string.confirm, R.string.cancel,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                listener.deleteReview();
                            }
                        });
                break;
            case R.id.tv_review_content:
                // 回复评论本身
                CommentInfo comment = getArticleInfo();
                // A fresh empty target means the reply goes to the comment, not to a reply.
                replyTarget = new ReplyInfo();
                startReply(comment.getNickName());
                break;
        }
    }

    // 回复某条回复：父级为这条回复的作者
    private void replyTo(ReplyInfo reply) {
        // Tapping one's own reply does nothing, so the target stays as it was.
        if (LoginConfigStore.load().getArchiveId().equals(reply.getArchiveId())) {
            return;
        }
        replyTarget = new ReplyInfo();
        replyTarget.setId(reply.getId());
        replyTarget.setArchiveId(reply.getArchiveId());
        // The reply's author becomes the parent, which addReply copies and bindReplies shows as
        // the replied-to name.
        replyTarget.setParentArchiveId(reply.getArchiveId());
        replyTarget.setParentNickName(reply.getNickName());
        startReply(reply.getNickName());
    }

    private void startReply(String name) {
        listener.getReplyNameBox().setVisibility(View.VISIBLE);
        // The hint is the reply label joined with the name and a colon; addReply restores the
        // default hint.
        listener.getEditText().setHint(activity.getString(R.string.reply) + name + ":");
        inputBox.showKeyboard();
    }

    private void bindPraises() {
        // Example: two praises, one of them by the current user, give the praised label followed
        // by a space and 2.
        praiseButton.setText(activity.getString(isPraised ? R.string.article_review_praised : R.string.article_review_praise)
                + " " + reviewInfo.getPraiseInfo().size());
        praiseButton.setSelected(isPraised);
        if (reviewInfo.getPraiseInfo().isEmpty()) {
            praiseLayout.setVisibility(View.GONE);
        } else {
            praiseLayout.setVisibility(View.VISIBLE);
            StringBuilder names = new StringBuilder();
            for (PraiseInfo praise : reviewInfo.getPraiseInfo()) {
                // Names are joined with 、, with no separator before the first.
                if (names.length() > 0) names.append("、");
                names.append(praise.getNickName());
            }
            praiseNamesText.setText(names);
        }
    }

    private void bindReplies() {
        // Rows are rebuilt from the whole list on each call, so the layout always mirrors
        // reviewInfo's replies.
        replyListLayout.removeAllViews();
        for (final ReplyInfo reply : reviewInfo.getReplyInfo()) {
            TextView t = (TextView) LayoutInflater.from(activity).inflate(R.layout.article_review_reply_item, replyListLayout, false);
            SpannableStringBuilder text = new SpannableStringBuilder(reply.getNickName() == null ? "" : reply.getNickName());
            // The replied-to name is added only when both parent fields are filled; otherwise the
            // row reads author, separator, content.
            if (!TextUtils.isEmpty(reply.getParentArchiveId()) && !TextUtils.isEmpty(reply.getParentNickName())) {
                text.append(activity.getString(R.string.reply)).append(reply.getParentNickName());
            }
            text.append(activity.getString(R.string.circle_list_common_review_separator));
            text.append(SmileyParser.getInstance().addSmileySpansCricle(reply.getContent()));
            t.setText(text);
            // Each row captures its own reply, so a tap targets that reply's author.
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyTo(reply);
                }
            });
            replyListLayout.addView(t);
        }
        replyListLayout.setVisibility(reviewInfo.getReplyInfo().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String formatDate(String date) {
        // Empty or non-numeric dates are shown as given; a digits-only string is parsed as a long
        // and passed with the current time to DateUtil.
        if (TextUtils.isEmpty(date) || !TextUtils.isDigitsOnly(date)) return date;
        return DateUtil.dateCircleNoteCompare(Long.parseLong(date), System.currentTimeMillis());
    }

    /**
     * The host screen sends the requests; the adapter only asks for them.
     */
    public interface ReviewActionListener {
        LinearLayout getReplyNameBox();

        EditText getEditText();

        void praiseReview();

        void cancelPraise();

        void deleteReview();
    }
}
