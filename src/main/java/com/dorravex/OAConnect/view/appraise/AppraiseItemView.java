/*
 * Shows one appraisal and turns taps into screens or requests. bind stores the appraisal with the
 * belong type and id it came from, fills every part and re-hooks the praise box; taps do nothing
 * until it has run. Praise and delete check the network, disable their control and call the
 * ActionListener, which sends the request. The avatar opens the user's own screen or a contact
 * screen, an image opens the full-size viewer, and other taps open the detail screen with belong
 * type, belong id and comment id.
 */
package com.dorravex.OAConnect.view.appraise;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ColoredRatingBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条评价：头像、名字、日期、评分、内容、最多3张图、点赞和评论
 * Praise and delete are handed to the ActionListener (the screen sends the requests); taps on
 * the content or the reviews open the appraisal's detail screen.
 */
public class AppraiseItemView extends LinearLayout implements View.OnClickListener {

    private ImageView avatar;
    private TextView nameText, dateText, contentText;
    private ColoredRatingBar ratingBar;
    private LinearLayout imagesLayout;
    /**
     * Three fixed slots; extra small images are not shown.
     */
    private ImageView[] imageViews = new ImageView[3];
    private CheckBox praiseCheckBox;
    private TextView praiseCountText, reviewCountText;
    private View deleteView;
    private View reviewLayout;
    private TextView praiseListText;
    private LinearLayout reviewListLayout;

    private AppraiseInfo appraiseInfo;
    /**
     * Kept only to pass to the detail screen.
     */
    private int belongType;
    private String belongId;
    private ActionListener actionListener;

    public AppraiseItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_appraise_item, this, true);
        avatar = (ImageView) findViewById(R.id.iv_appraise_item_headicon);
        nameText = (TextView) findViewById(R.id.tv_appraise_item_name);
        dateText = (TextView) findViewById(R.id.tv_appraise_item_date);
        ratingBar = (ColoredRatingBar) findViewById(R.id.rb_appraise_item_score);
        contentText = (TextView) findViewById(R.id.tv_appraise_item_content);
        imagesLayout = (LinearLayout) findViewById(R.id.ll_appraise_item_images);
        imageViews[0] = (ImageView) findViewById(R.id.iv_appraise_item_image1);
        imageViews[1] = (ImageView) findViewById(R.id.iv_appraise_item_image2);
        imageViews[2] = (ImageView) findViewById(R.id.iv_appraise_item_image3);
        praiseCheckBox = (CheckBox) findViewById(R.id.cb_appraise_item_praise);
        praiseCountText = (TextView) findViewById(R.id.tv_appraise_item_praise_count);
        reviewLayout = findViewById(R.id.ll_appraise_item_review);
        reviewCountText = (TextView) findViewById(R.id.tv_appraise_item_review_count);
        deleteView = findViewById(R.id.tv_appraise_item_delete);
        praiseListText = (TextView) findViewById(R.id.tv_appraise_item_praise_list);
        reviewListLayout = (LinearLayout) findViewById(R.id.ll_appraise_item_review_list);

        avatar.setOnClickListener(this);
        contentText.setOnClickListener(this);
        reviewLayout.setOnClickListener(this);
        reviewListLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // The images share this onClick; the tapped slot is found by its position in the array.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setOnClickListener(this);
        }
    }

    public CheckBox getPraiseCheckBox() {
        return praiseCheckBox;
    }

    public View getDeleteView() {
        return deleteView;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Called for each item, possibly on a reused view, so every part is set, including hiding what
     * has no data.
     */
    public void bind(AppraiseInfo info, int belongType, String belongId) {
        this.appraiseInfo = info;
        this.belongType = belongType;
        this.belongId = belongId;

        if (!TextUtils.isEmpty(info.getHeadIcon())) {
            GlideUtils.loadImage(info.getHeadIcon(), R.drawable.contacts_user_default, avatar);
        } else {
            avatar.setImageResource(R.drawable.contacts_user_default);
        }
        nameText.setText(info.getName());
        // A digits-only date is parsed as a long and formatted as month-day hour:minute; anything
        // else is shown as given.
        if (!TextUtils.isEmpty(info.getCreateDate()) && TextUtils.isDigitsOnly(info.getCreateDate())) {
            dateText.setText(DateUtil.long2Str(Long.parseLong(info.getCreateDate()), "MM-dd HH:mm"));
        } else {
            dateText.setText(info.getCreateDate());
        }
        ratingBar.setRating(info.getScore());
        contentText.setText(SmileyParser.getInstance().addSmileySpansCricle(info.getContent()));

        List<String> smallImages = info.getSmallImages();
        // Example: five small images give 3 shown; null or an empty list gives 0 and hides the
        // row.
        int imageCount = smallImages == null ? 0 : Math.min(smallImages.size(), imageViews.length);
        imagesLayout.setVisibility(imageCount > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < imageViews.length; i++) {
            if (i < imageCount) {
                imageViews[i].setVisibility(View.VISIBLE);
                GlideUtils.loadImage(smallImages.get(i), imageViews[i]);
            } else {
                // INVISIBLE rather than GONE keeps the empty slots' space in the row.
                imageViews[i].setVisibility(View.INVISIBLE);
            }
        }

        // Only the author may delete an appraisal.
        deleteView.setVisibility(info.getArchiveId() != null
                && info.getArchiveId().equals(LoginConfigStore.load().getArchiveId()) ? View.VISIBLE : View.GONE);
        // Re-enabled on every bind, since a delete tap disables it and the view may be bound
        // again.
        deleteView.setEnabled(true);

        // Detaching the old listener first keeps setChecked below from firing a praise for data
        // that is only being shown.
        praiseCheckBox.setOnCheckedChangeListener(null);
        praiseCheckBox.setChecked(info.isPraised());
        // Once praised, the box is locked; this view offers no way to cancel a praise.
        praiseCheckBox.setEnabled(!info.isPraised());
        praiseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores unchecks, including the one made below after a network failure, and any
                // check on an appraisal already praised.
                if (!isChecked || appraiseInfo.isPraised()) {
                    return;
                }
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastLong(getContext().getString(R.string.error_network));
                    // Unchecking re-enters this listener, which returns at the first test.
                    buttonView.setChecked(false);
                    return;
                }
                // Disabled until the reply: success keeps it so, failure enables it again.
                buttonView.setEnabled(false);
                if (actionListener != null) {
                    // The host gets this view so it can reach getPraiseCheckBox and getDeleteView
                    // after the request.
                    actionListener.onPraise(AppraiseItemView.this);
                }
            }
        });
        // Counts come straight from the temp totals and are hidden at zero or below.
        praiseCountText.setText("" + info.getTempZanTotal());
        praiseCountText.setVisibility(info.getTempZanTotal() > 0 ? View.VISIBLE : View.GONE);
        reviewCountText.setText("" + info.getTempCommentTotal());
        reviewCountText.setVisibility(info.getTempCommentTotal() > 0 ? View.VISIBLE : View.GONE);

        bindPraiseList(info.getPraiseList());
        bindReviewList(info.getReviewList());
    }

    private void bindPraiseList(List<AppraisePraiseInfo> praiseList) {
        // A null or empty list hides the line rather than leaving old names.
        if (praiseList == null || praiseList.size() == 0) {
            praiseListText.setVisibility(View.GONE);
            return;
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < praiseList.size(); i++) {
            // The separator goes between names only, never before the first.
            if (i > 0) {
                names.append(getContext().getString(R.string.circle_list_common_praise_separator));
            }
            names.append(praiseList.get(i).getNickName());
        }
        praiseListText.setText(names);
        praiseListText.setVisibility(View.VISIBLE);
    }

    private void bindReviewList(List<AppraiseReviewInfo> reviewList) {
        // Old lines are removed first so a reused view never shows another item's reviews.
        reviewListLayout.removeAllViews();
        if (reviewList == null || reviewList.size() == 0) {
            reviewListLayout.setVisibility(View.GONE);
            return;
        }
        reviewListLayout.setVisibility(View.VISIBLE);
        for (AppraiseReviewInfo review : reviewList) {
            // Lines are built in code with a fixed grey colour and 14 sp text.
            TextView line = new TextView(getContext());
            line.setTextColor(getResources().getColor(R.color.cl_gray1));
            line.setTextSize(14);
            StringBuilder text = new StringBuilder(review.getFromName() == null ? "" : review.getFromName());
            // The replied-to name is added only for a review with a parent whose sender differs
            // from its receiver, so a reply to oneself reads as a plain review.
            if (!TextUtils.isEmpty(review.getParentId()) && review.getFromId() != null
                    && !review.getFromId().equals(review.getToId())) {
                text.append("回复").append(review.getToName());
            }
            text.append(getContext().getString(R.string.circle_list_common_review_separator));
            // Smiley spans are built over the whole line, name and separator included, not just
            // the content.
            line.setText(SmileyParser.getInstance().addSmileySpansCricle(text + review.getContent()));
            reviewListLayout.addView(line);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind do nothing.
        if (appraiseInfo == null) {
            return;
        }
        int id = v.getId();
        // Only the avatar opens a profile; the name text has no listener.
        if (id == R.id.iv_appraise_item_headicon) {
            openProfile(appraiseInfo.getArchiveId());
        } else if (id == R.id.tv_appraise_item_delete) {
            DialogHelper.showChoice(getContext(), R.string.appraise_delete_dialog_warning, R.string.chat_shangchu, R.string.cancel,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Without network nothing is requested and the delete button stays
                            // enabled.
                            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                                ToastUtil.showToastLong(getContext().getString(R.string.error_network));
                                return;
                            }
                            // Disabled until the host answers; the next bind enables it again.
                            deleteView.setEnabled(false);
                            if (actionListener != null) {
                                actionListener.onDelete(AppraiseItemView.this);
                            }
                        }
                    });
        } else if (java.util.Arrays.asList(imageViews).contains(v) && appraiseInfo.getBigImages() != null) {
            // Glide keeps its request in the image views' tags, so the index is found by position
            int index = java.util.Arrays.asList(imageViews).indexOf(v);
            ArrayList<String> bigImages = new ArrayList<>(appraiseInfo.getBigImages());
            // A slot beyond the big-image list does nothing, so small and big lists of different
            // lengths do not crash.
            if (index < bigImages.size()) {
                Intent intent = new Intent(getContext(), ImageShowBigActivity.class);
                // The viewer gets the tapped URL and the whole big-image list.
                intent.putExtra("type", "appraise");
                intent.putExtra("imageUri", bigImages.get(index));
                intent.putStringArrayListExtra("imageUrls", bigImages);
                getContext().startActivity(intent);
            }
        } else {
            // 内容和评论：进入评价详情
            Intent intent = new Intent(getContext(), AppraiseDetailsActivity.class);
            // This branch also covers the content, the review row and the review list, all hooked
            // in the constructor.
            intent.putExtra("belongType", belongType);
            intent.putExtra("belongId", belongId);
            intent.putExtra("commentId", appraiseInfo.getCommentId());
            getContext().startActivity(intent);
        }
    }

    private void openProfile(String archiveId) {
        Intent in;
        // The current user's own id opens their own info screen without an archive id extra; any
        // other id, null included, opens the contact screen.
        if (archiveId != null && archiveId.equals(LoginConfigStore.load().getArchiveId())) {
            in = new Intent(getContext(), Me_UserInfo_V2.class);
        } else {
            in = new Intent(getContext(), ContactInfoActivity.class);
            in.putExtra("archiveId", archiveId);
        }
        getContext().startActivity(in);
    }

    /**
     * 点赞、删除交给页面发请求
     */
    public interface ActionListener {
        void onPraise(AppraiseItemView view);

        void onDelete(AppraiseItemView view);
    }
}
