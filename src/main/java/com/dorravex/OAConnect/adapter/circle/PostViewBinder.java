/*
 * Holds the binding logic shared by the typed post row binders. Subclass constructors set the
 * context and the adapter callback; each subclass's createItemView calls bindClickListeners and
 * then bindPost, and fills its own fields afterwards. bindPost writes the common parts of a row
 * from a circle_list_model: cream tag, source circle tag, time, type label, an image layout chosen
 * by the template number, nickname, and praise and comment counts. ItemClickListener handles the
 * praise, review and menu areas. It sends the user to login first when not logged in, and
 * otherwise calls the callback or opens post details. setIndentedTitle and IndentSpan indent the
 * first line of a title.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.ui.circle.CircleDetailsActivity;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

public abstract class PostViewBinder {

    /**
     * Used for resources, colors, strings, image loading and starting activities; subclasses
     * assign it in their constructors, and every bind and click path reads it.
     */
    protected Context context;
    protected String circleId;
    /**
     * Adapter listener for praise and menu clicks; it may be null, in which case those clicks do
     * nothing once the user is logged in.
     */
    protected CircleListAdapter.OnItemActionListener callback;

    public PostViewBinder() {
    }

    /**
     * Fresh listeners are set on every bind because a recycled row must report the model and
     * position it shows now, not those it was created for; setOnClickListener replaces the old
     * ones.
     */
    public void bindClickListeners(PostViewHolder viewHolder, circle_list_model model, int position) {
        viewHolder.praiseLayout.setOnClickListener(new ItemClickListener(viewHolder, model, position));
        viewHolder.reviewLayout.setOnClickListener(new ItemClickListener(viewHolder, model, position));
        viewHolder.menuLayout.setOnClickListener(new ItemClickListener(viewHolder, model, position));
    }

    /**
     * Finds each shared view once per inflated row; views missing from a layout come back null,
     * and bindPost tolerates that only for the cream tag, single image and image grid.
     */
    protected static class PostViewHolder {

        private TextView creamTagView;
        protected TextView titleView;
        private TextView timeView;
        private TextView sourceView;
        protected TextView typeView;
        protected ImageView singleImageView;
        private LinearLayout imageGridLayout;
        protected ImageView gridImage1;
        protected ImageView gridImage2;
        protected ImageView gridImage3;
        private TextView nickNameView;
        protected ImageView avatarView;
        private LinearLayout praiseLayout;
        private TextView praiseCountView;
        private TextView praiseView;
        private LinearLayout reviewLayout;
        private TextView reviewCountView;
        private LinearLayout menuLayout;
        /**
         * The layout's own single-image size is captured before any bind changes it. Template 3
         * posts whose type is not "1" use it to restore a row that was previously stretched for a
         * type "1" post.
         */
        private int singleImageWidth;
        private int singleImageHeight;

        public PostViewHolder(View convertView) {
            creamTagView = (TextView) convertView.findViewById(R.id.tv_post_cream);
            titleView = (TextView) convertView.findViewById(R.id.tv_post_title);
            timeView = (TextView) convertView.findViewById(R.id.tv_post_time);
            sourceView = (TextView) convertView.findViewById(R.id.tv_post_source);
            typeView = (TextView) convertView.findViewById(R.id.tv_post_type);
            singleImageView = (ImageView) convertView.findViewById(R.id.iv_post_single_image);
            imageGridLayout = (LinearLayout) convertView.findViewById(R.id.gv_post_image);
            nickNameView = (TextView) convertView.findViewById(R.id.tv_post_user_nickName);
            praiseLayout = (LinearLayout) convertView.findViewById(R.id.ll_post_praise);
            praiseCountView = (TextView) convertView.findViewById(R.id.tv_post_praise_count);
            praiseView = (TextView) convertView.findViewById(R.id.tv_post_praise);
            reviewLayout = (LinearLayout) convertView.findViewById(R.id.ll_post_review);
            reviewCountView = (TextView) convertView.findViewById(R.id.tv_post_review_count);
            menuLayout = (LinearLayout) convertView.findViewById(R.id.ll_post_menu);
            gridImage1 = (ImageView) convertView.findViewById(R.id.iv1);
            gridImage2 = (ImageView) convertView.findViewById(R.id.iv2);
            gridImage3 = (ImageView) convertView.findViewById(R.id.iv3);
            // Skipped for layouts without a single-image view, which leaves both saved sizes at
            // zero.
            if (singleImageView != null) {
                ViewGroup.LayoutParams lp = singleImageView.getLayoutParams();
                singleImageWidth = lp.width;
                singleImageHeight = lp.height;
            }
        }
    }

    public void bindPost(PostViewHolder viewHolder, circle_list_model model, String circleId) {
        if (model != null) {

            // 加精标签
            if (null != viewHolder.creamTagView) {
                if (model.getJing()) {
                    viewHolder.creamTagView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.creamTagView.setVisibility(View.GONE);
                }
            }
            // 圈子来源标签
            if (!TextUtils.isEmpty(model.getCircle_name())) {
                // Inside the circle identified by circleId, a post from that same circle shows no
                // source tag.
                if (!TextUtils.isEmpty(circleId) && circleId.equals(model.getCircle_Id())) {
                    viewHolder.sourceView.setVisibility(View.GONE);
                } else {
                    viewHolder.sourceView.setText(model.getCircle_name());
                    viewHolder.sourceView.setVisibility(View.VISIBLE);
                }

                // Tapping the source tag opens the details screen of the circle the post belongs
                // to.
                viewHolder.sourceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCircleDetails(model);
                    }
                });
            } else {
                viewHolder.sourceView.setVisibility(View.GONE);
            }
            // 发帖时间
            String datetime = DateUtil.dateCircleNoteCompare(Long.parseLong(model.getDate()), System.currentTimeMillis());
            // Depends on the source tag's visibility set just above, so the separator string is
            // appended to the time only when the circle name follows it.
            if (viewHolder.sourceView.getVisibility() == View.VISIBLE) {
                viewHolder.timeView.setText(datetime + context.getString(R.string.circle_post_time_and_source_separator));
            } else {
                viewHolder.timeView.setText(datetime);
            }
            // 帖子Type
            if (TextUtils.isEmpty(model.getClassify()) || "1".equals(model.getType())) {
                viewHolder.typeView.setVisibility(View.GONE);
            } else {
                viewHolder.typeView.setVisibility(View.VISIBLE);
                viewHolder.typeView.setText(model.getClassify());
            }
            // 图片显示模板
            if (viewHolder.singleImageView != null && viewHolder.imageGridLayout != null) {
                // Templates 1, 2 and any unknown value hide both image areas; 3 shows one image
                // and 4 shows up to three in the grid.
                switch (model.getTemplate()) {
                    case 1: // 纯文字
                        viewHolder.singleImageView.setVisibility(View.GONE);
                        viewHolder.imageGridLayout.setVisibility(View.GONE);
                        break;
                    case 2: // 文本
                        viewHolder.singleImageView.setVisibility(View.GONE);
                        viewHolder.imageGridLayout.setVisibility(View.GONE);
                        break;
                    case 3: // 单个图片
                        viewHolder.imageGridLayout.setVisibility(View.GONE);
                        // The default drawable replaces whatever a recycled row displayed until
                        // the new bitmap arrives.
                        viewHolder.singleImageView.setImageResource(R.drawable.image_defalut);
                        viewHolder.singleImageView.setVisibility(View.VISIBLE);
                        // Template 3 expects at least one entry in the image list; with an empty
                        // list, get(0) throws IndexOutOfBoundsException.
                        String imageurl = model.getPostImageList().get(0);
                        if (TextUtils.isEmpty(imageurl)) {
                            imageurl = "test";
                        }
                        // Tags the view with this model so the asynchronous load callbacks can
                        // tell whether the row has since been rebound to another post.
                        viewHolder.singleImageView.setTag(R.id.iv_post_single_image, model);
                        if ("1".equals(model.getType())) {
                            // Type "1" posts are stretched to the screen width less 20 dp, with a
                            // 700:390 aspect. Example: on a 1080 px screen where 20 dp is 60 px,
                            // the width is 1020 and the height is 1020*390/700 = 568 after integer
                            // division.
                            int width = DeviceUtil.getScreenWidth() - DeviceUtil.dp2px(20);
                            ViewGroup.LayoutParams lp = viewHolder.singleImageView.getLayoutParams();
                            lp.width = width;
                            lp.height = width * 390 / 700;
                            viewHolder.singleImageView.setLayoutParams(lp);
                            // A fixed query suffix is appended to the URL in this case only; the
                            // bitmap goes through the target so the tag check can run before it is
                            // shown.
                            GlideUtils.loadImageWithTarget(context, imageurl + "?imageView2/0/w/700", new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    setBitmap(resource, transition);
                                }

                                public void setBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // Compares by reference with the model captured at bind time;
                                    // if the row was recycled for another post before the load
                                    // finished, the bitmap is not shown.
                                    if (viewHolder.singleImageView.getTag(R.id.iv_post_single_image) == model)
                                        viewHolder.singleImageView.setImageBitmap(bitmap);
                                }
                            });
                        } else {
                            // 调整图片的尺寸
                            ViewGroup.LayoutParams lp = viewHolder.singleImageView.getLayoutParams();
                            // Restores the layout's original size saved in the holder, undoing any
                            // full-width sizing from a type "1" post shown earlier in this row.
                            lp.width = viewHolder.singleImageWidth;
                            lp.height = viewHolder.singleImageHeight;
                            viewHolder.singleImageView.setLayoutParams(lp);
                            // Both limits come from the dimens_200 resource, converted to whole
                            // pixels by truncation.
                            viewHolder.singleImageView.setMaxWidth((int) (context.getResources().getDimension(R.dimen.dimens_200)));//设置大小限制
                            viewHolder.singleImageView.setMaxHeight((int) (context.getResources().getDimension(R.dimen.dimens_200)));//设置大小限制
                            GlideUtils.loadImageWithTarget(context, imageurl, new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    setBitmap(resource, transition);
                                }

                                public void setBitmap(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (viewHolder.singleImageView.getTag(R.id.iv_post_single_image) == model)
                                        viewHolder.singleImageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                        break;
                    case 4: // 图片集合
                        viewHolder.singleImageView.setVisibility(View.GONE);
                        viewHolder.imageGridLayout.setVisibility(View.VISIBLE);
                        // 调整图片的尺寸
                        int width = (DeviceUtil.getScreenWidth() - DeviceUtil.dp2px(28)) / 3;
                        int height = (width * 150) / 228;
                        ViewGroup.LayoutParams layoutParams = viewHolder.gridImage1.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        viewHolder.gridImage1.setLayoutParams(layoutParams);
                        layoutParams = viewHolder.gridImage2.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        viewHolder.gridImage2.setLayoutParams(layoutParams);
                        layoutParams = viewHolder.gridImage3.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        viewHolder.gridImage3.setLayoutParams(layoutParams);
                        if (model.getPostImageList().size() > 0) {
                            if (model.getPostImageList().size() == 1) {
                                viewHolder.gridImage1.setVisibility(View.VISIBLE);
                                viewHolder.gridImage2.setVisibility(View.GONE);
                                viewHolder.gridImage3.setVisibility(View.GONE);
                                // Grid thumbnails load directly into their views through
                                // GlideUtils.loadImage, each URL with a fixed query suffix
                                // appended.
                                GlideUtils.loadImage(model.getPostImageList().get(0) + "?imageView2/0/w/360", viewHolder.gridImage1);
                            } else if (model.getPostImageList().size() == 2) {
                                viewHolder.gridImage1.setVisibility(View.VISIBLE);
                                viewHolder.gridImage2.setVisibility(View.VISIBLE);
                                viewHolder.gridImage3.setVisibility(View.GONE);
                                GlideUtils.loadImage(model.getPostImageList().get(0) + "?imageView2/0/w/360", viewHolder.gridImage1);
                                GlideUtils.loadImage(model.getPostImageList().get(1) + "?imageView2/0/w/360", viewHolder.gridImage2);
                            } else {
                                viewHolder.gridImage1.setVisibility(View.VISIBLE);
                                viewHolder.gridImage2.setVisibility(View.VISIBLE);
                                viewHolder.gridImage3.setVisibility(View.VISIBLE);
                                GlideUtils.loadImage(model.getPostImageList().get(0) + "?imageView2/0/w/360", viewHolder.gridImage1);
                                GlideUtils.loadImage(model.getPostImageList().get(1) + "?imageView2/0/w/360", viewHolder.gridImage2);
                                GlideUtils.loadImage(model.getPostImageList().get(2) + "?imageView2/0/w/360", viewHolder.gridImage3);
                            }
                        }
                        break;
                    default: // 纯文字
                        viewHolder.singleImageView.setVisibility(View.GONE);
                        viewHolder.imageGridLayout.setVisibility(View.GONE);
                        break;
                }
            }
            viewHolder.nickNameView.setText(model.getNickName());
            // The count text is always updated but shown only when above zero, so a zero count
            // leaves no visible number.
            viewHolder.praiseCountView.setText(String.valueOf(model.getPraiseTotal()));
            if (model.getPraiseTotal() > 0) {
                viewHolder.praiseCountView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.praiseCountView.setVisibility(View.GONE);
            }


            // getIsSupport is compared as the string "true". When it matches, the counts turn
            // orange and the praise area is disabled so it cannot be tapped again. Otherwise both
            // turn gray and the area is re-enabled, which also undoes the disabling done on click.
            if ("true".equals(model.getIsSupport())) {
                viewHolder.praiseCountView.setTextColor(ContextCompat.getColor(context, R.color.btn_orange1));
                viewHolder.praiseView.setTextColor(ContextCompat.getColor(context, R.color.btn_orange1));
                viewHolder.praiseLayout.setEnabled(false);
            } else {
                viewHolder.praiseCountView.setTextColor(ContextCompat.getColor(context, R.color.cl_gray2));
                viewHolder.praiseView.setTextColor(ContextCompat.getColor(context, R.color.cl_gray2));
                viewHolder.praiseLayout.setEnabled(true);
            }
            // Same pattern as the praise count: the text is always set and is visible only above
            // zero.
            viewHolder.reviewCountView.setText(String.valueOf(model.getCommentTotal()));
            if (model.getCommentTotal() > 0) viewHolder.reviewCountView.setVisibility(View.VISIBLE);
            else viewHolder.reviewCountView.setVisibility(View.GONE);
        }
    }


    /**
     * Captures the holder, model and position from one bind and dispatches on the clicked view's
     * id. All three areas require a login and otherwise send the user to the login flow through
     * CircleUtil.toLogin.
     */
    private class ItemClickListener implements View.OnClickListener {
        private PostViewHolder holder;
        private circle_list_model model;
        private int position;

        ItemClickListener(PostViewHolder holder, circle_list_model model, int position) {
            this.holder = holder;
            this.model = model;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_post_praise:
                    LoginManager loginManager = LoginManager.create(context);
                    if (!loginManager.isLoggedIn()) {
                        CircleUtil.toLogin(context);
                    } else {
                        if (callback != null) {
                            // Disabled before the callback so repeated taps cannot send the praise
                            // twice; the next bindPost sets the enabled state again from the
                            // model's support flag.
                            holder.praiseLayout.setEnabled(false);
                            callback.onItemChildClick(position, model.getNote_Id(), v);
                        }
                    }
                    break;
                case R.id.ll_post_review:
                    LoginManager loginManager1 = LoginManager.create(context);
                    if (!loginManager1.isLoggedIn()) {
                        CircleUtil.toLogin(context);
                    } else {
                        // 进入帖子详情界面
                        Intent intent = new Intent(context, PostDetailsActivity.class);
                        // The details screen is opened in review mode with the post id and row
                        // position as extras; this path does not use the callback, so it also
                        // works when the callback is null.
                        intent.putExtra("isPostReview", true);
                        intent.putExtra("postId", model.getNote_Id());
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.ll_post_menu:

                    LoginManager loginManager2 = LoginManager.create(context);
                    if (!loginManager2.isLoggedIn()) {
                        CircleUtil.toLogin(context);
                    } else {
                        if (callback != null) {
                            // The menu callback receives the whole model rather than just the post
                            // id.
                            callback.onItemMenuClick(position, model);
                        }
                    }


                    break;
            }
        }
    }


    private void openProfile(int fromType, String archiveID) {
        if (!TextUtils.isEmpty(archiveID)) {
            Intent intent = null;
            if (fromType == 1) {
                if (LoginConfigStore.load().getArchiveId().equals(archiveID)) {
                    intent = new Intent(context, Me_UserInfo_V2.class);
                } else {
                    intent = new Intent(context, ContactInfoActivity.class);
                    intent.putExtra("archiveId", archiveID);
                }
            } else if (fromType == 2) {
                intent = new Intent(context, PublicAccountDetailActivity.class);
                intent.putExtra("accountId", archiveID);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Only the post's circle id is put into the intent, under the extra key "i1".
     */
    private void openCircleDetails(circle_list_model model) {
        Intent intent = new Intent(context, CircleDetailsActivity.class);
        intent.putExtra("i1", model.getCircle_Id());
        context.startActivity(intent);
    }

    /***
     * @param t       TextView
     * @param content 内容
     */
    public void setIndentedTitle(TextView t, String content) {

        if (t != null) {

            try {
                // Empty or null content is set as plain text with no span.
                if (!TextUtils.isEmpty(content)) {
                    SpannableString mSpanStr = new SpannableString(content);
                    // The span covers the whole title and indents its first line by 23 dp; later
                    // lines start at the normal margin.
                    IndentSpan span = new IndentSpan(1, 23);
                    mSpanStr.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    t.setText(mSpanStr);
                } else {
                    t.setText(content);
                }
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        }

    }

    /**
     * A leading-margin span whose margin applies to the first lineCount lines of the paragraph;
     * drawLeadingMargin draws nothing, so the margin is empty space.
     */
    private class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        private int lineCount;
        private int margin;

        public IndentSpan(int lineCount, int margin) {
            this.lineCount = lineCount;
            this.margin = margin;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // 只有首段的行缩进
            return first ? DeviceUtil.dp2px(margin) : 0;
        }


        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        }

        @Override
        public int getLeadingMarginLineCount() {
            // Tells the layout how many lines receive the first-line margin; setIndentedTitle
            // passes 1.
            return lineCount;
        }
    }

}
