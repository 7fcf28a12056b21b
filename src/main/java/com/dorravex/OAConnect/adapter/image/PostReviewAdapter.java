/*
 * Renders a list of post reviews, each showing an avatar, name, date, reply count, praise count
 * and content, followed by one clickable text line per reply. Binding fills the row from a
 * PostReviewInfo and rebuilds its reply lines; a second binding step wires listeners for that
 * position. Delete, praise and reply actions are forwarded to the ReviewActionListener given to
 * setCallback, which must be set before the user can touch a row because every action path
 * dereferences it. Most actions first check login and open the login flow instead when the user is
 * logged out. Touch listeners on rows and reply lines store touchY just before a click, and both
 * reply paths pass it on.
 */
package com.dorravex.OAConnect.adapter.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ViewHolderAdapter;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.circle.details.PostReviewInfo;
import com.dorravex.OAConnect.model.circle.details.PostReviewReplyInfo;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ClickableSpanTextView;
import com.dorravex.OAConnect.view.CommonInputBox;
import com.dorravex.OAConnect.view.DrawableVerticalCenterTextView;
import com.dorravex.OAConnect.view.roundedimageview.RoundedImageView;

import java.util.List;

public class PostReviewAdapter extends ViewHolderAdapter
        implements ViewHolderAdapter.OnItemClickListener<PostReviewInfo, PostReviewAdapter.ReviewViewHolder> {
    /**
     * Used for resources, colors, dialogs and starting activities.
     */
    private Context context;
    /**
     * Receives delete, praise and reply actions and supplies the input panel and reply field; it
     * is not null-checked anywhere.
     */
    private ReviewActionListener callback;
    /**
     * Shared by the row and reply-line touch listeners and read by both reply paths. It is rawY
     * minus getY plus the view height, which is the touched view's bottom edge in screen
     * coordinates, less the status bar height. Example: rawY 800, getY 40, height 100, status bar
     * 50 gives 800 - 50 + 60 = 810.
     */
    private int touchY;

    /**
     * Delegates to buildViewHolder, which is protected and can be overridden to supply the holder.
     */
    @Override
    protected Object createViewHolder(View view) {
        return buildViewHolder(view);
    }

    /**
     * Wires this position's listeners; the data itself is filled by bindItem.
     */
    @Override
    protected void bindViewHolder(Object holder, int position) {
        setupItemListeners((ReviewViewHolder) holder, position);
    }

    @Override
    protected void bindItem(Object holder, Object item) {
        bindReview((ReviewViewHolder) holder, (PostReviewInfo) item);
    }

    public void setCallback(ReviewActionListener callback) {
        this.callback = callback;
    }

    /**
     * Registers this adapter as its own item click listener, so onItemClick below receives the
     * row's clicks.
     */
    public PostReviewAdapter(Context context, List<PostReviewInfo> dataList) {
        super(dataList);
        setItemClickListener(this);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.circle_post_details_review_item;
    }

    protected ReviewViewHolder buildViewHolder(View itemView) {
        return new ReviewViewHolder(itemView);
    }

    /**
     * Only the logged-in user's own reviews get a long-press delete menu. Otherwise the listener
     * is cleared, so one set when this holder showed the user's own review does not carry over.
     */
    protected void setupItemListeners(final ReviewViewHolder holder, final int position) {
        final PostReviewInfo postReviewInfo = (PostReviewInfo) getItem(position);
        if (LoginConfigStore.load().getArchiveId().equals(postReviewInfo.getArchiveId())) {
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!LoginManager.create(context).isLoggedIn()) {
                        CircleUtil.toLogin(context);
                    }else {
                        String[] itemArray = context.getResources().getStringArray(R.array.delete_and_cancel);
                        // Shows the two entries from delete_and_cancel as a list dialog.
                        DialogHelper.showList(context, itemArray, new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // This position is the dialog entry index and shadows the method's
                                // list position. Index 0 deletes; any other entry does nothing.
                                if (position == 0) {
                                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                                        // Stops a second delete from this row. A later
                                        // setupItemListeners call sets the listener again, and on
                                        // Android that makes the view long-clickable again.
                                        holder.itemLayout.setLongClickable(false);
                                        callback.deleteReview(postReviewInfo);
                                    } else {
                                        ToastUtil.showToastLong(context.getString(R.string.error_network));
                                    }
                                }
                            }
                        });
                    }
                    // Consuming the long press keeps a normal click from following it.
                    return true;
                }
            });
        }else {
            holder.itemLayout.setOnLongClickListener(null);
        }
        // Returns false so the touch still reaches click handling; it only records touchY before
        // the click fires.
        holder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchY = (int) (event.getRawY() - DeviceUtil.getStatusBarHeight() + (v.getHeight() - event.getY()));
                return false;
            }
        });
        // The row, avatar, name and praise views each get their own listener carrying this holder
        // and position. onItemClick separates them by view id.
        holder.itemLayout.setOnClickListener(new HolderClickListener(holder, position));
        holder.headImage.setOnClickListener(new HolderClickListener(holder, position));
        holder.nameText.setOnClickListener(new HolderClickListener(holder, position));
        holder.praiseText.setOnClickListener(new HolderClickListener(holder, position));
    }

    /**
     * Avatar and name clicks behave the same: they hide the input panels, then open a profile or
     * the login flow. A praise click checks the network before login, unlike the other branches. A
     * row click starts a reply to the review itself.
     */
    @Override
    public void onItemClick(final View v, final ReviewViewHolder holder, final PostReviewInfo postReviewInfo) {
        switch (v.getId()) {
            case R.id.iv_post_details_reviewer_image:
                callback.getInputPanel().hideInputPanels();
                if (!LoginManager.create(context).isLoggedIn()) {
                    CircleUtil.toLogin(context);
                }else {
                    openProfile(postReviewInfo.getArchiveId());
                }
                break;
            case R.id.tv_post_details_reviewer_name:
                callback.getInputPanel().hideInputPanels();
                if (!LoginManager.create(context).isLoggedIn()) {
                    CircleUtil.toLogin(context);
                }else {
                    openProfile(postReviewInfo.getArchiveId());
                }
                break;
            case R.id.tv_post_details_review_praise:
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    if (!LoginManager.create(context).isLoggedIn()) {
                        CircleUtil.toLogin(context);
                    } else {
                        // Blocks repeat praise until the next binding. fillReviewFields then
                        // enables or disables the button from isPraised.
                        holder.praiseText.setEnabled(false);
                        callback.praiseReview(postReviewInfo);
                    }
                } else {
                    ToastUtil.showToastLong(context.getString(R.string.error_network));
                }
                break;
            case R.id.ll_post_details_review_item:
                if (!LoginManager.create(context).isLoggedIn()) {
                    CircleUtil.toLogin(context);
                }else {
                    // Only this branch guards against a null review.
                    if (postReviewInfo != null) {
                        // A parentReplyId of "0" marks a reply aimed at the review itself.
                        // buildReplyView uses the same marker to leave out the "回复 target" part.
                        // The sender is the logged-in user and the target is the review's author.
                        PostReviewReplyInfo clickReplyInfo = new PostReviewReplyInfo();
                        clickReplyInfo.setParentReplyId("0");
                        clickReplyInfo.setReplyArchiveId(LoginConfigStore.load().getArchiveId());
                        clickReplyInfo.setToReplyArchiveId(postReviewInfo.getArchiveId());
                        clickReplyInfo.setReplyName(LoginConfigStore.load().getNickname());
                        clickReplyInfo.setToReplyName(postReviewInfo.getName());
                        postReviewInfo.setClickReplyInfo(clickReplyInfo);
                        // Passes the stored touch position and type 2; both reply paths use the
                        // same type.
                        callback.replyTo(postReviewInfo, touchY, 2);
                        callback.getReplyInput().setHint("回复" + postReviewInfo.getName() + ":");
                        callback.getInputPanel().showKeyboard();
                    }
                }
                break;
        }

    }

    /**
     * Rows with replies get the container shown and rebuilt. Rows without replies have it emptied
     * and hidden, so reply views left from an earlier binding of this holder are not shown.
     */
    protected void bindReview(ReviewViewHolder holder, PostReviewInfo postReviewInfo) {

        fillReviewFields(holder, postReviewInfo);

        List<PostReviewReplyInfo> postReplyReviewInfoList = postReviewInfo.getPostReplyVos();
       if (postReplyReviewInfoList != null && postReplyReviewInfoList.size() > 0) {
           holder.replyContainer.setVisibility(View.VISIBLE);
           fillReplies(holder, postReviewInfo, postReplyReviewInfoList);
       } else {
           if (holder.replyContainer.getChildCount() > 0) {
               holder.replyContainer.removeAllViews();
           }
           holder.replyContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Sets every field each time, including the praise icon, color and enabled state, so nothing
     * from a previous item remains on the holder.
     */
    private void fillReviewFields(ReviewViewHolder holder, PostReviewInfo postReviewInfo) {
        // An empty icon URL falls back to the default contact image directly; otherwise the same
        // image is the placeholder while the 45dp avatar loads.
        if (!TextUtils.isEmpty(postReviewInfo.getHeadIcon())) {
            GlideUtils.loadRoundImageWithCenterCrop(postReviewInfo.getHeadIcon(), R.drawable.contacts_user_default, 4, DeviceUtil.dp2px(45), DeviceUtil.dp2px(45), holder.headImage);
        } else {
            holder.headImage.setImageResource(R.drawable.contacts_user_default);
        }
        holder.nameText.setText(postReviewInfo.getName());

        // createDate is a numeric string parsed with parseLong, so a non-numeric or null value
        // throws NumberFormatException here. It is shown as "MM-dd HH:mm".
        holder.dateText.setText(DateUtil.long2Str(Long.valueOf(Long.parseLong(postReviewInfo.getCreateDate())), "MM-dd HH:mm"));
        // The reply count is the size of the reply list, or 0 when the list is null.
        if (postReviewInfo.getPostReplyVos() != null) {
            holder.replyCountText.setText(String.format(context.getString(R.string.post_details_review_reply_count), postReviewInfo.getPostReplyVos().size()));
        } else {
            holder.replyCountText.setText(String.format(context.getString(R.string.post_details_review_reply_count), 0));
        }
        holder.praiseText.setText(String.valueOf(postReviewInfo.getPraiseTotal()));
        if (postReviewInfo.isPraised()) {
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.circle_post_review_praise_press), null, null, null);
            holder.praiseText.setTextColor(ContextCompat.getColor(context, R.color.btn_orange1));
            holder.praiseText.setEnabled(false);
        } else {
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.circle_post_review_praise_normal), null, null, null);
            holder.praiseText.setTextColor(ContextCompat.getColor(context, R.color.cl_gray2));
            holder.praiseText.setEnabled(true);
        }
        holder.contentText.setText(SmileyParser.getInstance().addSmileySpansCricle(postReviewInfo.getContent()));
        ChatUtil.setLinktfyCircle(holder.contentText, false, postReviewInfo.getName(),
                postReviewInfo.getHeadIcon(), postReviewInfo.getArchiveId(), postReviewInfo.getPostId(), false);
    }

    /**
     * Clears the container first, then adds one full-width reply line per entry with a 5dp top
     * margin. Lines keep the same order as the list.
     */
    private void fillReplies(ReviewViewHolder holder, PostReviewInfo postReviewInfo, List<PostReviewReplyInfo> list) {
        if (holder.replyContainer.getChildCount() > 0) {
            holder.replyContainer.removeAllViews();
        }
        for (int i = 0; i < list.size(); i++) {
            ClickableSpanTextView t = buildReplyView(postReviewInfo, list, i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DeviceUtil.dp2px(5);
            params.gravity = Gravity.CENTER_VERTICAL;
            holder.replyContainer.addView(t, params);
        }

    }

    /**
     * Builds one reply line: the replier's name as a profile link, optionally "回复" followed by the
     * target's name as a second link, then the separator string and the content with smileys. The
     * line is tagged with its review so ReplyClickListener can look up the reply by index.
     */
    public ClickableSpanTextView buildReplyView(PostReviewInfo postReviewInfo, List<PostReviewReplyInfo> list, int i) {
        ClickableSpanTextView t = new ClickableSpanTextView(context);
        t.setTextColor(ContextCompat.getColor(context, R.color.cl_black));
        // A fully transparent highlight hides the selection color that LinkMovementMethod would
        // draw behind a tapped span.
        t.setHighlightColor(0x00000000);
        t.setTextSize(12);
        t.setText("");
        t.setTag(postReviewInfo);

        PostReviewReplyInfo rMsg = list.get(i);
        // getReplyName must be non-null because its length sets the span end.
        SpannableString spanableReviewInfo = new SpannableString(rMsg.getReplyName());
        spanableReviewInfo.setSpan(new PostReviewAdapter.ArchiveLinkSpan(rMsg.getReplyArchiveId(), 0),
                0, rMsg.getReplyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        t.append(spanableReviewInfo);
        // The target name is added when parentReplyId is empty or not "0", and the replier differs
        // from the target. Example: parent "17" with A replying to B gives "A回复B"; parent "0", or
        // A replying to A, gives just "A".
        if ((TextUtils.isEmpty(rMsg.getParentReplyId()) || !rMsg.getParentReplyId().trim().equals("0"))
                && !rMsg.getReplyArchiveId().equals(rMsg.getToReplyArchiveId())) {
            SpannableString spanableReplyInfo = new SpannableString(rMsg.getToReplyName());
            // A leading margin of 0 makes getLeadingMargin return 0, so the name links add no
            // indent.
            spanableReplyInfo.setSpan(new PostReviewAdapter.ArchiveLinkSpan(rMsg.getToReplyArchiveId(), 0),
                    0, rMsg.getToReplyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            t.append("回复");
            t.append(spanableReplyInfo);
        }
        t.append(context.getString(R.string.circle_list_common_review_separator));
        t.append(SmileyParser.getInstance().addSmileySpansCricle(rMsg.getContent()));
        // LinkMovementMethod is what makes the ArchiveLinkSpan names respond to taps.
        t.setMovementMethod(LinkMovementMethod.getInstance());
        // Records touchY the same way as the row listener, so the reply path can use this line's
        // position.
        t.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchY = (int) (event.getRawY() - DeviceUtil.getStatusBarHeight() + (v.getHeight() - event.getY()));
                return false;
            }
        });
        t.setOnClickListener(new ReplyClickListener(i));
        // The user's own replies get no click listener, so tapping them starts no reply. Their
        // name spans still open profiles.
        if (rMsg.getReplyArchiveId().equals(LoginConfigStore.load().getArchiveId())) {
            t.setOnClickListener(null);
        }
        return t;
    }

    /**
     * The user's own id opens their own profile screen with no extras. Any other id opens the
     * contact screen with the id passed as "archiveId".
     */
    private void openProfile(String archiveID) {
        Intent intent;
        if (LoginConfigStore.load().getArchiveId().equals(archiveID)) {
            intent = new Intent(context, Me_UserInfo_V2.class);
        }else {
            intent = new Intent(context, ContactInfoActivity.class);
            intent.putExtra("archiveId", archiveID);
        }
        context.startActivity(intent);
    }

    /**
     * Looks the row's views up once. The ids are the same ones onItemClick switches on.
     */
    public static class ReviewViewHolder {
        private LinearLayout itemLayout;
        private RoundedImageView headImage;
        private TextView nameText;
        private TextView dateText;
        private TextView replyCountText;
        private DrawableVerticalCenterTextView praiseText;
        private TextView contentText;
        private LinearLayout replyContainer;

        public ReviewViewHolder(View itemView) {
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_post_details_review_item);
            this.headImage = (RoundedImageView) itemView.findViewById(R.id.iv_post_details_reviewer_image);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_post_details_reviewer_name);
            this.praiseText = (DrawableVerticalCenterTextView) itemView.findViewById(R.id.tv_post_details_review_praise);
            this.dateText = (TextView) itemView.findViewById(R.id.tv_post_details_review_date);
            this.replyCountText = (TextView) itemView.findViewById(R.id.tv_post_details_review_reply_count);
            this.contentText = (TextView) itemView.findViewById(R.id.tv_post_details_review_content);
            this.replyContainer = (LinearLayout) itemView.findViewById(R.id.ll_post_details_review_reply);
        }
    }



    /**
     * position is the reply's index in the review's reply list when the line was built. onClick
     * reads that index again from the tagged review's current list.
     */
    class ReplyClickListener implements View.OnClickListener {
        private int position;

        public ReplyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!LoginManager.create(context).isLoggedIn()) {
                CircleUtil.toLogin(context);
            }else {
                // Gives the tapped line a pressed background. ArchiveLinkSpan clears the
                // background when a name link is tapped.
                v.setBackground(ContextCompat.getDrawable(context, R.drawable.text_press_bg));
                PostReviewInfo reviewInfo = (PostReviewInfo) v.getTag();
                PostReviewReplyInfo clickReplyInfo = reviewInfo.getPostReplyVos().get(position);
                // Here the clicked reply itself becomes the click-reply info, unlike the row path,
                // which builds a new one aimed at the review author. The hint uses that reply's
                // sender name.
                reviewInfo.setClickReplyInfo(clickReplyInfo);
                callback.replyTo(reviewInfo, touchY, 2);
                callback.getReplyInput().setHint("回复" + clickReplyInfo.getReplyName() + ":");
                callback.getInputPanel().showKeyboard();
            }
        }
    }

    /**
     * Colors a name light blue without underline and opens that archive id's profile when tapped.
     * It also acts as a leading-margin span that indents only the first line, by leftMargin dp,
     * and draws nothing in the margin.
     */
    class ArchiveLinkSpan extends ClickableSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        private int leftMargin;
        private String archiveId;

        public ArchiveLinkSpan(String archiveId, int leftMargin) {
            this.archiveId = archiveId;
            this.leftMargin = leftMargin;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.light_blue3));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            // Only handles taps on ClickableSpanTextView. When that view reports the click as not
            // allowed, it resets the view's click state instead of navigating.
            if (v instanceof ClickableSpanTextView) {
                if (((ClickableSpanTextView) v).isClickAllowed()) {
                    callback.getInputPanel().hideInputPanels();
                    if (!LoginManager.create(context).isLoggedIn()) {
                        CircleUtil.toLogin(context);
                    }else {
                        v.setBackgroundDrawable(null);
                        if (archiveId.equals(LoginConfigStore.load().getArchiveId())) {
                            //打开个人资料页面
                            Intent in = new Intent(context, Me_UserInfo_V2.class);
                            context.startActivity(in);
                        } else {
                            //打开联系人资料页面
                            Intent in = new Intent(context, ContactInfoActivity.class);
                            in.putExtra("archiveId", archiveId);
                            context.startActivity(in);
                        }
                    }
                } else {
                    ((ClickableSpanTextView) v).resetClickState();
                }
            }
        }

        /**
         * Converts leftMargin from dp for the first line only; later lines get 0.
         */
        @Override
        public int getLeadingMargin(boolean first) {
            return first ? DeviceUtil.dp2px(leftMargin) : 0;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

        }

        /**
         * Limits the margin to one line, matching getLeadingMargin's first-line-only rule.
         */
        @Override
        public int getLeadingMarginLineCount() {
            return 1;
        }
    }

    /**
     * The host supplies this listener. It performs the delete, praise and reply requests and
     * exposes the input panel and reply field that the adapter hides, shows and gives a hint.
     */
    public interface ReviewActionListener {

        CommonInputBox getInputPanel();

        void praiseReview(PostReviewInfo review);

        /**
         * totalY receives the adapter's stored touchY, and type is always 2 from this adapter.
         */
        void replyTo(PostReviewInfo review, int totalY, int type);

        EditText getReplyInput();

        void deleteReview(PostReviewInfo review);

    }
}
