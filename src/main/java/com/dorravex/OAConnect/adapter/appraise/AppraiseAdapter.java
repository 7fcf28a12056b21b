/*
 * Renders a list of appraisals, each row showing the author's avatar, name, date, rating, content
 * with smileys and links, one image or an image grid, a delete button for the current user's own
 * posts, a praise checkbox with counts, and a section of praise names and review lines. getView
 * reuses a ViewHolder per row, detaches the praise listener, binds the row's data, then attaches a
 * fresh listener so that binding never fires a praise request. Every click handler captures the
 * row position and first closes the shared review input box when the callback reports the keyboard
 * shown; it then opens an activity or hands off to AppraiseCallback. addPraise and addReview
 * change the in-memory items and refresh, and the network work itself is left to the callback.
 * setCallback must be called before any user interaction, because every listener dereferences
 * callback without a null check.
 */
package com.dorravex.OAConnect.adapter.appraise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import com.dorravex.OAConnect.model.appraise.AppraisePraiseInfo;
import com.dorravex.OAConnect.model.appraise.AppraiseReviewInfo;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.appraise.AppraiseDetailsActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ClickableSpanTextView;
import com.dorravex.OAConnect.view.ColoredRatingBar;
import com.dorravex.OAConnect.view.CommonInputBox;
import com.dorravex.OAConnect.view.EllipsizeTextView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared list by reference, so removeItem, addPraise and addReview change the same
 * objects the caller passed in.
 */
public class AppraiseAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AppraiseInfo> appraiseList;
    /**
     * Set only through setCallback and read by every listener for input-box state and network
     * actions; it stays null until set.
     */
    private AppraiseCallback callback;
    private CommonInputBox reviewInputBox;

    /**
     * Replaced by the constructor argument, and sent with belongId as intent extras whenever
     * AppraiseDetailsActivity is opened.
     */
    private int belongType = -1;
    private String belongId;

    /**
     * The list is kept as given rather than copied, and the inflater comes from the system service
     * of the given context.
     */
    public AppraiseAdapter(Context mContext, int mBelongType, String mBelongId, CommonInputBox reviewInputBoxView, List<AppraiseInfo> mList){
        context = mContext;
        belongType = mBelongType;
        belongId = mBelongId;
        reviewInputBox = reviewInputBoxView;
        appraiseList = mList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCallback(AppraiseCallback callback) {
        this.callback = callback;
    }

    /**
     * A null list is ignored, so the old data stays on screen and no refresh is triggered.
     */
    public void updateList(List<AppraiseInfo> list) {
        if(list != null) {
            this.appraiseList = list;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return appraiseList == null?0:appraiseList.size();
    }

    @Override
    public Object getItem(int position) {
        return appraiseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift for later rows once removeItem deletes an
        // earlier one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read before the view is recycled or inflated, so an out-of-range position
        // fails before any view work is done.
        AppraiseInfo appraiseInfo = appraiseList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied by the inflater.
            convertView = inflater.inflate(R.layout.appraise_all_review_praise, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The order matters: bindClickListeners detaches the old praise listener,
        // bindPraiseAndReviews sets the checkbox state, and only then is the new listener
        // attached, so the setChecked calls during binding do not start a praise request.
        limitContentLines(holder);
        bindClickListeners(holder, appraiseInfo.getArchiveId(), position);
        bindPraiseAndReviews(holder, appraiseInfo, position);
        holder.praiseCheckBox.setOnCheckedChangeListener(new PraiseCheckedListener(holder, position));

        return convertView;
    }

    private void limitContentLines(ViewHolder holder) {
        // This runs on every bind, so a recycled row always starts capped at six lines of content.
        holder.contentText.setMaxLines(6);
    }

    /**
     * Fresh listeners are built on each bind so they carry this row's position and author
     * archiveId. Reused ones would still act on whichever row the recycled view showed before.
     */
    private void bindClickListeners(ViewHolder holder, String archiveId, int position) {
        holder.avatar.setOnClickListener(new ActionClickListener(holder, archiveId, position));
        holder.contentText.setOnClickListener(new ActionClickListener(holder, archiveId, position));
        holder.deleteLayout.setOnClickListener(new ActionClickListener(holder, archiveId, position));
        // The old listener is detached here so that setChecked during binding does not fire
        // onCheckedChanged. The listener for the new position is attached after binding.
        holder.praiseCheckBox.setOnCheckedChangeListener(null);
        holder.reviewLayout.setOnClickListener(new ActionClickListener(holder, archiveId, position));
        holder.singleImage.setOnClickListener(new ActionClickListener(holder, archiveId, position));
        holder.imageGrid.setOnItemClickListener(new ImageItemClickListener(position));
    }

    /**
     * A null item leaves the recycled row showing its previous content. The praise and review
     * section is hidden only when both lists are null or empty. The divider shows only when both
     * the praise frame and the reviews are visible. For example, no praises and two reviews gives
     * a hidden praise frame, a hidden divider and two review lines.
     */
    private void bindPraiseAndReviews(ViewHolder holder, AppraiseInfo appraiseInfo, int position) {
        if (appraiseInfo != null) {
            bindMainInfo(holder, appraiseInfo);

            List<AppraisePraiseInfo> appraisePraiseList = appraiseInfo.getPraiseList();
            List<AppraiseReviewInfo> appraiseReviewList = appraiseInfo.getReviewList();
            if ((appraisePraiseList != null && appraisePraiseList.size() > 0) || (appraiseReviewList != null && appraiseReviewList.size() > 0)) {
                holder.praiseReviewLayout.setVisibility(View.VISIBLE);

                if (appraisePraiseList != null && appraisePraiseList.size() > 0) {
                    holder.praiseListFrame.setVisibility(View.VISIBLE);
                    bindPraiseList(holder, appraiseInfo.getZanTotal(), appraisePraiseList);
                } else {
                    // This branch runs after bindMainInfo and sets the checkbox state from
                    // isPraised again.
                    holder.praiseCheckBox.setChecked(appraiseInfo.isPraised());
                    holder.praiseCheckBox.setEnabled(!appraiseInfo.isPraised());
                    holder.praiseListFrame.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                }

                if (appraiseReviewList != null && appraiseReviewList.size() > 0) {
                    holder.reviewContentList.setVisibility(View.VISIBLE);
                    if(holder.praiseListFrame.getVisibility() == View.VISIBLE) {
                        holder.divider.setVisibility(View.VISIBLE);
                    } else {
                        holder.divider.setVisibility(View.GONE);
                    }
                    bindReviewList(holder, appraiseInfo.getCommentTotal(), appraiseReviewList, position);
                } else {
                    // Clearing the old children keeps a recycled row from showing the previous
                    // item's review lines.
                    if (holder.reviewContentList.getChildCount() > 0) {
                        holder.reviewContentList.removeAllViews();
                    }

                    holder.divider.setVisibility(View.GONE);
                    holder.reviewContentList.setVisibility(View.GONE);
                }
            } else {
                holder.praiseReviewLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the row's fixed fields and sets the praise checkbox from isPraised. The avatar is
     * loaded only when a head-icon URL is present. createDate must hold a decimal number string,
     * since Long.parseLong throws NumberFormatException on anything else, and that exception
     * escapes getView.
     */
    private void bindMainInfo(ViewHolder holder, AppraiseInfo appraiseInfo) {
        //头像
        if(!TextUtils.isEmpty(appraiseInfo.getHeadIcon())) {
            GlideUtils.loadImage(appraiseInfo.getHeadIcon(), R.drawable.contacts_user_default, holder.avatar);
        }

        //名字
        holder.nameText.setText(appraiseInfo.getName());

        //日期
        holder.dateText.setText(DateUtil.long2Str(Long.parseLong(appraiseInfo.getCreateDate()), "MM-dd HH:mm"));

        //评分
        holder.ratingBar.setRating(appraiseInfo.getScore());

        //内容
        holder.contentText.setText(SmileyParser.getInstance().addSmileySpansCricle(appraiseInfo.getContent()));
        // Content is first converted with smiley spans, then passed with the author's name, icon,
        // archiveId and commentId to ChatUtil for link handling in the same TextView.
        ChatUtil.setLinktfyCircle(holder.contentText, false, appraiseInfo.getName(),
                appraiseInfo.getHeadIcon(), appraiseInfo.getArchiveId(), appraiseInfo.getCommentId(), false);

        //图片
        List<String> bigImageList = appraiseInfo.getBigImages();
        List<String> smallImageList = appraiseInfo.getSmallImages();
        // The small-image count picks the layout. More than one shows the grid with fixed margins
        // and column setting. Exactly one shows a single ImageView capped at the dimens_200 size
        // in both directions. None hides both views.
        if(smallImageList != null && smallImageList.size() > 0) {
            if(smallImageList.size() > 1) {
                holder.singleImage.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.VISIBLE);
                holder.imageGrid.setLeftMargin(66);
                holder.imageGrid.setRightMargin(10);
                holder.imageGrid.setColWidth(1);
                holder.imageGrid.bindImages(holder.imageGrid, bigImageList, smallImageList);
            } else if(smallImageList.size() == 1) {
                holder.singleImage.setVisibility(View.VISIBLE);
                holder.imageGrid.setVisibility(View.GONE);
                holder.singleImage.setMaxWidth((int) context.getResources().getDimension(R.dimen.dimens_200));
                holder.singleImage.setMaxHeight((int) context.getResources().getDimension(R.dimen.dimens_200));
                // The single-image case loads the first big image, not the small one, so
                // bigImageList must hold at least one entry whenever smallImageList has exactly
                // one, or get(0) throws.
                String imageurl = bigImageList.get(0);
                if(TextUtils.isEmpty(imageurl)) imageurl = "test";
                GlideUtils.loadImage(imageurl, holder.singleImage);
            }
        } else {
            holder.singleImage.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
        }

        //删除按钮
        if (appraiseInfo.getArchiveId().equals(LoginConfigStore.load().getArchiveId())) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.GONE);
        }

        //点赞按钮
        if (appraiseInfo.isPraised()) {
            holder.praiseCheckBox.setChecked(true);
            holder.praiseCheckBox.setEnabled(false);
        } else {
            holder.praiseCheckBox.setChecked(false);
            holder.praiseCheckBox.setEnabled(true);
        }

        //点赞数和评论数
        holder.praiseCountText.setText("" + appraiseInfo.getTempZanTotal());
        holder.reviewCountText.setText("" + appraiseInfo.getTempCommentTotal());

        if (appraiseInfo.getTempZanTotal() > 0) {
            holder.praiseCountText.setVisibility(View.VISIBLE);
        } else {
            holder.praiseCountText.setVisibility(View.GONE);
        }

        if (appraiseInfo.getTempCommentTotal() > 0) {
            holder.reviewCountText.setVisibility(View.VISIBLE);
        } else {
            holder.reviewCountText.setVisibility(View.GONE);
        }
    }

    //点赞列表
    public void bindPraiseList(ViewHolder holder, int zanTotal, List<AppraisePraiseInfo> appraisePraiseList ) {
        holder.praiseListText.setText("");
        for (int i = 0; i < appraisePraiseList.size(); i++) {
            AppraisePraiseInfo praiseInfo = appraisePraiseList.get(i);
            String spanStr;
            if (i == (appraisePraiseList.size() - 1)) {
                spanStr = praiseInfo.getNickName();
            } else {
                spanStr = praiseInfo.getNickName() + context.getString(R.string.circle_list_common_praise_separator);
            }
            SpannableString spanableInfo = new SpannableString(spanStr);
            // The leading margin of 24 passed to the span indents only the first line of the name
            // text, by 24dp converted to pixels.
            spanableInfo.setSpan(new ClickableNameSpan(praiseInfo.getArchiveId(), 24), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.praiseListText.append(spanableInfo);
        }

        // LinkMovementMethod is needed for the ClickableSpans to receive taps, and the transparent
        // highlight hides the pressed-span background.
        holder.praiseListText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.praiseListText.setHighlightColor(Color.TRANSPARENT);

        if (zanTotal > 3) {
            holder.praiseListText.append(context.getString(R.string.circle_list_common_dengdeng));
        }
    }

    /**
     * Clears the container, then adds one ClickableSpanTextView per review. A line reads as the
     * author's name span, then optionally the reply marker and the target's name span, then the
     * separator resource and the content with smiley spans. Each line's tag holds the row position
     * and its listener holds the review index, which ReviewReplyClickListener uses to find the
     * tapped review.
     */
    public void bindReviewList(ViewHolder holder, int commentTotal, List<AppraiseReviewInfo> appraiseReviewList, int position){
        if (holder.reviewContentList.getChildCount() > 0) {
            holder.reviewContentList.removeAllViews();
        }

        for (int i = 0; i < appraiseReviewList.size(); i++) {
            ClickableSpanTextView t = new ClickableSpanTextView(context);
            t.setTextColor(context.getResources().getColor(R.color.cl_gray1));
            t.setHighlightColor(Color.TRANSPARENT);
            t.setTextSize(14);
            t.setText("");
            t.setTag(position);

            AppraiseReviewInfo rMsg = appraiseReviewList.get(i);
            SpannableString spanableReviewInfo = new SpannableString(rMsg.getFromName());
            spanableReviewInfo.setSpan(new ClickableNameSpan(rMsg.getFromId(), 0), 0, rMsg.getFromName().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            t.append(spanableReviewInfo);

            // The reply form is used only for a review with a non-empty parentId whose fromId
            // differs from its toId. A top-level review, whose parentId is empty, shows just its
            // author's name.
            if (!TextUtils.isEmpty(rMsg.getParentId()) && !rMsg.getFromId().equals(rMsg.getToId())) {//含有回复人，而且回复人不是自己
                SpannableString spanableReplyInfo = new SpannableString(rMsg.getToName());
                spanableReplyInfo.setSpan(new ClickableNameSpan(rMsg.getToId(), 0), 0, rMsg.getToName().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                t.append("回复");
                t.append(spanableReplyInfo);
            }

            t.append(context.getString(R.string.circle_list_common_review_separator));
            t.append(SmileyParser.getInstance().addSmileySpansCricle(rMsg.getContent()));
            t.setMovementMethod(LinkMovementMethod.getInstance());
            t.setOnClickListener(new ReviewReplyClickListener(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.dip2px(context, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            holder.reviewContentList.addView(t, params);
        }

        //添加查看全部布局
        if (commentTotal > 3) {
            TextView t = new TextView(context);
            t.setTextColor(context.getResources().getColor(R.color.light_blue3));
            t.setHighlightColor(Color.TRANSPARENT);
            t.setTextSize(14);
            t.setText(context.getString(R.string.circle_list_common_see_all));
            t.setOnClickListener(new SeeAllClickListener(position));

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_VERTICAL;
            lParams.setMargins(0, Utils.dip2px(context, 5), 0, 0);
            holder.reviewContentList.addView(t, lParams);
        }
    }

    /**
     * Changes the shared list and refreshes, which rebinds every visible row so the listeners pick
     * up the shifted positions.
     */
    public void removeItem(int pos) {
        appraiseList.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * The current user is added to the front of the praise names only when they are not the
     * appraisal's author. praised and the temp total change either way, for example tempZanTotal 2
     * becomes 3. The praise list must be non-null in the non-author case, because add is called on
     * it directly.
     */
    public void addPraise(int pos) {
        AppraiseInfo appraiseInfo = appraiseList.get(pos);
        List<AppraisePraiseInfo> appraisePraiseList = appraiseInfo.getPraiseList();
        if (!appraiseInfo.getArchiveId().equals(LoginConfigStore.load().getArchiveId())) {
            AppraisePraiseInfo praiseInfo = new AppraisePraiseInfo();
            praiseInfo.setArchiveId(LoginConfigStore.load().getArchiveId());
            praiseInfo.setNickName(LoginConfigStore.load().getNickname());
            appraisePraiseList.add(0, praiseInfo);
        }
        appraiseInfo.setPraised(true);
        appraiseInfo.setTempZanTotal(appraiseInfo.getTempZanTotal()+1);
        this.notifyDataSetChanged();
    }

    /**
     * Builds the new review from the clickReplyInfo that a review-area or review-line click stored
     * on the item, so it must be called after one of those clicks. A top-level click stores an
     * empty replyId, which becomes an empty parentId and a plain line. A click on a review stores
     * that review's replyId, which gives a non-empty parentId and the reply form. The temp comment
     * total is incremented even when the author's own reply is not appended.
     */
    public void addReview(int pos, String replyId, String appraiseReviewReplyContent) {
        AppraiseInfo appraiseInfo = appraiseList.get(pos);
        AppraiseReviewInfo clickReplyInfo = appraiseInfo.getClickReplyInfo();
        List<AppraiseReviewInfo> appraiseReviewList = appraiseInfo.getReviewList();
        if (!appraiseInfo.getArchiveId().equals(LoginConfigStore.load().getArchiveId())) {
            AppraiseReviewInfo replyReviewInfo = new AppraiseReviewInfo();
            replyReviewInfo.setReplyId(replyId);
            replyReviewInfo.setParentId(clickReplyInfo.getReplyId());
            replyReviewInfo.setFromId(clickReplyInfo.getFromId());
            replyReviewInfo.setToId(clickReplyInfo.getToId());
            replyReviewInfo.setFromName(clickReplyInfo.getFromName());
            replyReviewInfo.setToName(clickReplyInfo.getToName());
            replyReviewInfo.setContent(appraiseReviewReplyContent);
            appraiseReviewList.add(replyReviewInfo);
        }
        appraiseInfo.setTempCommentTotal(appraiseInfo.getTempCommentTotal()+1);
        this.notifyDataSetChanged();
    }

    /**
     * Opens the user's own profile screen for their own archiveId, and the contact screen with an
     * archiveId extra for anyone else.
     */
    private void openProfile(String archiveID) {
        if (LoginConfigStore.load().getArchiveId().equals(archiveID)) {
            Intent in = new Intent(context, Me_UserInfo_V2.class);
            context.startActivity(in);
        } else {
            Intent in = new Intent(context, ContactInfoActivity.class);
            in.putExtra("archiveId", archiveID);
            context.startActivity(in);
        }
    }

    /**
     * 点赞动画
     * @param buttonView
     */
    private void playPraiseAnimation(CompoundButton buttonView) {
        // The animation resource is loaded on each call and started on the checkbox that was just
        // praised.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_praise_translate);
        buttonView.startAnimation(animation);
    }

    /**
     * The adapter calls back through this interface for network actions and reads the input state
     * and input box from it. getInputState returns one of the KeyboardListenLayout keyboard states.
     */
    public interface AppraiseCallback{
        /**
         * Called only when the praise checkbox becomes checked on an item not yet praised and the
         * network is available. The holder is passed along with the row position.
         */
        void onPraiseRequest(ViewHolder holder, int position);

        /**
         * Called after the user confirms the delete dialog with the network available; by then the
         * holder's delete layout is already disabled.
         */
        void onDeletePraise(ViewHolder holder, int position);

        /**
         * Called after the click handler has stored the item's clickReplyInfo, so the
         * implementation can read it from the item at this position.
         */
        void onReplyAction(int position);

        int getInputState();

        EditText getEditText();

        CommonInputBox getReviewInputBox();
    }

    /**
     * One class serves five views and tells them apart by view id: avatar, content, delete button,
     * review button and single image. The archiveId it holds is the appraisal author's, not the
     * current user's.
     */
    class ActionClickListener implements View.OnClickListener{
        private ViewHolder holder;
        private String archiveId;
        private int position;

        ActionClickListener(ViewHolder holder, String archiveId, int position) {
            this.holder = holder;
            this.archiveId = archiveId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_appraise_reviewer_headicon:
                    // The same input-box handling appears in every click handler. When the
                    // callback reports the keyboard shown, the panel is collapsed, the keyboard hidden and
                    // the input row hidden before acting on the click.
                    if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_SHOW){
                        callback.getReviewInputBox().collapsePanel();
                        callback.getReviewInputBox().hideKeyboard();
                        callback.getReviewInputBox().getInputLayout().setVisibility(View.GONE);
                    }
                    openProfile(archiveId);
                    break;

                case R.id.etv_appraise_content:
                    if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_SHOW){
                        callback.getReviewInputBox().collapsePanel();
                        callback.getReviewInputBox().hideKeyboard();
                        callback.getReviewInputBox().getInputLayout().setVisibility(View.GONE);
                    }

                    // List.get throws on a bad position rather than returning null, so this check
                    // only guards against null elements.
                    AppraiseInfo appraiseInfos = appraiseList.get(position);
                    if (appraiseInfos != null) {
                        Intent intent = new Intent(context, AppraiseDetailsActivity.class);
                        intent.putExtra("belongType", belongType);
                        intent.putExtra("belongId", belongId);
                        intent.putExtra("commentId", appraiseInfos.getCommentId());
                        context.startActivity(intent);
                    }
                    break;

                case R.id.iv_appraise_single_image:
                    if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_SHOW){
                        callback.getReviewInputBox().collapsePanel();
                        callback.getReviewInputBox().hideKeyboard();
                        callback.getReviewInputBox().getInputLayout().setVisibility(View.GONE);
                    }

                    AppraiseInfo appraisesInfo = appraiseList.get(position);
                    if (appraisesInfo != null) {
                        Intent imageIntent = new Intent(context, ImageShowBigActivity.class);
                        imageIntent.putExtra("type", "appraise");
                        // The first big image is the starting image and the whole list is passed
                        // as extras. The cast needs getBigImages to return an actual ArrayList, or
                        // a ClassCastException is thrown.
                        imageIntent.putExtra("imageUri", appraisesInfo.getBigImages().get(0));
                        imageIntent.putStringArrayListExtra("imageUrls", (ArrayList<String>)appraisesInfo.getBigImages());
                        context.startActivity(imageIntent);
                    }
                    break;

                case R.id.ll_appraise_delete:
                    if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_SHOW){
                        callback.getReviewInputBox().collapsePanel();
                        callback.getReviewInputBox().hideKeyboard();
                        callback.getReviewInputBox().getInputLayout().setVisibility(View.GONE);
                    }

                        // The delete runs only from the dialog's positive button. Disabling the
                        // delete layout before calling back blocks repeat taps while the request
                        // is in flight. Without a network only a toast appears.
                        DialogHelper.showChoice(context, R.string.appraise_delete_dialog_warning, R.string.chat_shangchu, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (NetworkManager.getInstance().isNetworkAvailable()) {
                                    holder.deleteLayout.setEnabled(false);
                                    callback.onDeletePraise(holder, position);
                                } else {
                                    ToastUtil.showToastLong(context.getString(R.string.error_network));
                                }
                            }
                        });
                    break;

                // This case does not close the input box first, since its job is to open the box
                // for a new top-level review.
                case R.id.ll_appraise_review:
                    AppraiseInfo appraiseInfo = appraiseList.get(position);
                    if (appraiseInfo != null) {
                        callback.getEditText().setHint(context.getString(R.string.appraise_input_box_hinting));
                        callback.getReviewInputBox().getInputLayout().setVisibility(View.VISIBLE);

                        // The keyboard is shown only for the hidden and initial states. In other states
                        // the input row is made visible without forcing the keyboard.
                        if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_HIDE ||
                                callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_INIT){
                            callback.getReviewInputBox().showKeyboard();
                        }
                        // A top-level review target: empty parentId and replyId, from the current
                        // user to the appraisal author. addReview later copies these fields.
                        AppraiseReviewInfo clickReplyInfo = new AppraiseReviewInfo();
                        clickReplyInfo.setParentId("");
                        clickReplyInfo.setFromId(LoginConfigStore.load().getArchiveId());
                        clickReplyInfo.setToId(archiveId);
                        clickReplyInfo.setFromName(LoginConfigStore.load().getNickname());
                        clickReplyInfo.setToName(appraiseInfo.getName());
                        clickReplyInfo.setReplyId("");
                        appraiseInfo.setClickReplyInfo(clickReplyInfo);
                        callback.onReplyAction(position);
                    }
                    break;
            }
        }
    }

    /**
     * Attached only after binding, so it reacts to user toggles, not to setChecked calls made
     * while binding.
     */
    class PraiseCheckedListener implements CheckBox.OnCheckedChangeListener {
        private ViewHolder holder;
        private int position;

        PraiseCheckedListener(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_SHOW){
                callback.getReviewInputBox().collapsePanel();
                callback.getReviewInputBox().hideKeyboard();
                callback.getReviewInputBox().getInputLayout().setVisibility(View.GONE);
            }

            if (NetworkManager.getInstance().isNetworkAvailable()) {
                AppraiseInfo appraiseInfo = appraiseList.get(position);
                // A check on an unpraised item disables the box to block repeat taps, marks the
                // item for animation and asks the callback to send the praise. Any other change
                // only clears the animation flag.
                if (isChecked) {
                    buttonView.setEnabled(false);
                    if (!appraiseInfo.isPraised()) {//如果已经赞过，则不需要播放动画
                        appraiseInfo.setAnimation(true);
                        callback.onPraiseRequest(holder, position);
                    } else {
                        appraiseInfo.setAnimation(false);
                    }
                } else {
                    appraiseInfo.setAnimation(false);
                }

                // The animation plays only when the flag was just set above, that is, on a new
                // praise sent with the network available.
                if(appraiseInfo.isAnimation()){
                    playPraiseAnimation(buttonView);
                }
            } else {
                ToastUtil.showToastLong(context.getString(R.string.error_network));
            }
        }
    }

    /**
     * The constructor's position is the review's index in the item's review list, while the row
     * position is read from the tapped view's tag set in bindReviewList.
     */
    class ReviewReplyClickListener implements View.OnClickListener {
        private int position;

        public ReviewReplyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Marks the tapped line with a pressed background; ClickableNameSpan clears it when a
            // name span inside the line handles the tap.
            v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_press_bg));

            int mPosition = (int) v.getTag();
            AppraiseInfo appraiseInfo = appraiseList.get(mPosition);
            AppraiseReviewInfo reviewReplyInfo = appraiseInfo.getReviewList().get(position);
            // A reply target built from the tapped review: parentId and replyId both take that
            // review's replyId, and the reply goes from the current user to that review's author.
            AppraiseReviewInfo clickReplyInfo = new AppraiseReviewInfo();
            clickReplyInfo.setParentId(reviewReplyInfo.getReplyId());
            clickReplyInfo.setFromId(LoginConfigStore.load().getArchiveId());
            clickReplyInfo.setToId(reviewReplyInfo.getFromId());
            clickReplyInfo.setFromName(LoginConfigStore.load().getNickname());
            clickReplyInfo.setToName(reviewReplyInfo.getFromName());
            clickReplyInfo.setReplyId(reviewReplyInfo.getReplyId());
            appraiseInfo.setClickReplyInfo(clickReplyInfo);
            if (reviewReplyInfo != null) {
                // Tapping one's own review resets the hint and hides the input row, keyboard and
                // panel. Tapping someone else's shows a hint naming that person and opens the
                // input row, raising the keyboard only from the hidden or initial state.
                if (reviewReplyInfo.getFromId().equals(LoginConfigStore.load().getArchiveId())) {
                    callback.getEditText().setHint(context.getString(R.string.appraise_input_box_hinting));

                    if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_SHOW){
                        callback.getReviewInputBox().collapsePanel();
                    }
                    if(callback.getReviewInputBox().isKeyboardShown()){
                        callback.getReviewInputBox().hideKeyboard();
                    }
                    callback.getReviewInputBox().getInputLayout().setVisibility(View.GONE);
                } else {
                    callback.getEditText().setHint("回复" + reviewReplyInfo.getFromName() + ":");
                    callback.getReviewInputBox().getInputLayout().setVisibility(View.VISIBLE);

                    if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_HIDE ||
                            callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_INIT){
                        callback.getReviewInputBox().showKeyboard();
                    }
                }
            }

            // The callback runs with the row position in both branches, even when the input row
            // was just hidden.
            callback.onReplyAction(mPosition);
        }
    }

    /**
     * Opens the appraisal's detail screen with the same extras as a tap on the content.
     */
    private class SeeAllClickListener implements View.OnClickListener {
        private int position;

        public SeeAllClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_SHOW){
                callback.getReviewInputBox().collapsePanel();
                callback.getReviewInputBox().hideKeyboard();
                callback.getReviewInputBox().getInputLayout().setVisibility(View.GONE);
            }

            AppraiseInfo appraiseInfo = appraiseList.get(position);
            if (appraiseInfo != null) {
                Intent intent = new Intent(context, AppraiseDetailsActivity.class);
                intent.putExtra("belongType", belongType);
                intent.putExtra("belongId", belongId);
                intent.putExtra("commentId", appraiseInfo.getCommentId());
                context.startActivity(intent);
            }
        }
    }

    /**
     * 姓名部分超连接效果
     */
    class ClickableNameSpan extends ClickableSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        private String archiveId;
        private int leftMargin;

        public ClickableNameSpan(String archiveId, int leftMargin) {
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
            if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_SHOW){
                callback.getReviewInputBox().collapsePanel();
                callback.getReviewInputBox().hideKeyboard();
                callback.getReviewInputBox().getInputLayout().setVisibility(View.GONE);
            }

            // A profile opens only when the view is a ClickableSpanTextView that reports the span
            // clickable. A ClickableSpanTextView that does not has its click state reset instead,
            // and any other view gets no action.
            if (v instanceof ClickableSpanTextView && ((ClickableSpanTextView) v).isSpanClickable()) {
                v.setBackgroundDrawable(null);
                if (archiveId.equals(LoginConfigStore.load().getArchiveId())) {
                    Intent in = new Intent(context, Me_UserInfo_V2.class);
                    context.startActivity(in);
                } else {
                    Intent in = new Intent(context, ContactInfoActivity.class);
                    in.putExtra("archiveId", archiveId);
                    context.startActivity(in);
                }
            } else {
                if (v instanceof ClickableSpanTextView) {
                    ((ClickableSpanTextView) v).resetClickState();
                }
            }
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // The margin is converted from dp to pixels on the first line and is 0 on the others.
            // Review names pass 0, so they get no indent.
            return first ? DeviceUtil.dp2px(leftMargin) : 0;
        }

        /**
         * Nothing is drawn here; the span only reserves the margin space.
         */
        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        }

        @Override
        public int getLeadingMarginLineCount() {
            // Returning 1 limits the first-line margin to one line of the paragraph.
            return 1;
        }
    }

    /**
     * Caches the row's child views, looked up once per inflated row. The two getters expose the
     * delete layout and praise checkbox outside the adapter, such as to the AppraiseCallback that
     * receives the holder.
     */
    public static class ViewHolder {
        private ImageView avatar;
        private TextView nameText;
        private TextView dateText;
        private ColoredRatingBar ratingBar;
        private EllipsizeTextView contentText;
        private ImageView singleImage;
        private ScrollGridView imageGrid;
        private LinearLayout deleteLayout;
        private CheckBox praiseCheckBox;
        private TextView praiseCountText;
        private LinearLayout reviewLayout;
        private TextView reviewCountText;
        private LinearLayout praiseReviewLayout;
        private FrameLayout praiseListFrame;
        private TextView praiseListText;
        private View divider;
        private LinearLayout reviewContentList;

        public ViewHolder(View rootView) {
            avatar = (ImageView) rootView.findViewById(R.id.iv_appraise_reviewer_headicon);
            nameText = (TextView) rootView.findViewById(R.id.tv_appraise_reviewer);
            dateText = (TextView) rootView.findViewById(R.id.tv_appraise_date);
            ratingBar = (ColoredRatingBar) rootView.findViewById(R.id.rb_appraise_score);
            contentText = (EllipsizeTextView) rootView.findViewById(R.id.etv_appraise_content);
            singleImage = (ImageView) rootView.findViewById(R.id.iv_appraise_single_image);
            imageGrid = (ScrollGridView) rootView.findViewById(R.id.gv_appraise_images);
            deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_appraise_delete);
            praiseCheckBox = (CheckBox) rootView.findViewById(R.id.cb_appraise_praise);
            praiseCountText = (TextView) rootView.findViewById(R.id.tv_appraise_praise);
            reviewLayout = (LinearLayout) rootView.findViewById(R.id.ll_appraise_review);
            reviewCountText = (TextView) rootView.findViewById(R.id.tv_appraise_review);
            praiseReviewLayout = (LinearLayout) rootView.findViewById(R.id.ll_appraise_praise_review);
            praiseListFrame = (FrameLayout) rootView.findViewById(R.id.fl_appraise_praise_list);
            praiseListText = (TextView) rootView.findViewById(R.id.tv_appraise_praise_list);
            divider = rootView.findViewById(R.id.view_appraise_praise_review_divide_line);
            reviewContentList = (LinearLayout) rootView.findViewById(R.id.ll_appraise_review_content_list);
        }

        public LinearLayout getDeleteLayout() {
            return deleteLayout;
        }

        public CheckBox getPraiseCheckBox() {
            return praiseCheckBox;
        }
    }

    /**
     * The field is the row position. The onItemClick parameter of the same name shadows it and is
     * the tapped grid cell, so the code uses this.position for the row.
     */
    private class ImageItemClickListener implements AdapterView.OnItemClickListener{

        private int position;

        public ImageItemClickListener(int mPosition) {
            this.position = mPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(callback.getInputState() == KeyboardListenLayout.KEYBOARD_STATE_SHOW){
                callback.getReviewInputBox().collapsePanel();
                callback.getReviewInputBox().hideKeyboard();
                callback.getReviewInputBox().getInputLayout().setVisibility(View.GONE);
            }

            AppraiseInfo appraiseInfo = appraiseList.get(this.position);
            // The tapped cell indexes getImgList for the starting image, while the extras list
            // comes from getBigImages, so both lists must line up by index. The same ArrayList
            // cast precondition as the single-image case applies.
            if (appraiseInfo != null && appraiseInfo.getImgList() != null && appraiseInfo.getImgList().size() > 0) {
                Intent intent = new Intent(context, ImageShowBigActivity.class);
                intent.putExtra("type", "appraise");
                intent.putExtra("imageUri", appraiseInfo.getImgList().get(position).getBigImage());
                intent.putStringArrayListExtra("imageUrls", (ArrayList<String>)appraiseInfo.getBigImages());
                context.startActivity(intent);
            }
        }
    }
}
