/*
 * Shows one circle post with its reviews, and lets a signed-in user praise, review, reply to a
 * review, collect, delete, report or block the author. onCreate binds the views, attaches
 * listeners, then reads the intent extras and, when a post id is present, requests the post
 * detail. Each server call goes through httpPost with an integer request code, and networkCallBack
 * switches on that code to update the post, the review list and the counters. Fields such as post,
 * reviews, selectedReview, reviewType and sentReplyContent are set when a request is sent and read
 * again when its response arrives, so they must still describe that action. Changes are announced
 * to other screens through EventBus events and a broadcast.
 */
package com.dorravex.OAConnect.ui.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.image.PostReviewAdapter;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.bll.circle.JobSalaryLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobWorkYearsLookup;
import com.dorravex.OAConnect.manager.bll.event.EventPoster;
import com.dorravex.OAConnect.manager.broadcast.BroadcastManager;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.circle.PostDetails.BuyPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.InquiryPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.JobPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.OrdinaryPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.PigDiseasePostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.RecruitPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.SupplyPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.TechnologyPostInfo;
import com.dorravex.OAConnect.model.circle.details.PostDetailsBaseInfo;
import com.dorravex.OAConnect.model.circle.details.PostDetailsInfo;
import com.dorravex.OAConnect.model.circle.details.PostInfo;
import com.dorravex.OAConnect.model.circle.details.PostReviewInfo;
import com.dorravex.OAConnect.model.circle.details.PostReviewReplyInfo;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_ListView;
import com.dorravex.OAConnect.ui.control.MenuCommandListener;
import com.dorravex.OAConnect.ui.control.PopMenuHelper;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageShareUtils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.CommonInputBox;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.dorravex.OAConnect.view.post.BuyPostView;
import com.dorravex.OAConnect.view.post.InquiryPostView;
import com.dorravex.OAConnect.view.post.JobPostView;
import com.dorravex.OAConnect.view.post.OrdinaryPostView;
import com.dorravex.OAConnect.view.post.PigDiseasePostView;
import com.dorravex.OAConnect.view.post.RecruitPostView;
import com.dorravex.OAConnect.view.post.SupplyPostView;
import com.dorravex.OAConnect.view.post.TechnologyPostView;
import com.dorravex.OAConnect.view.roundedimageview.RoundedImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 功能:帖子详情
 */
public class PostDetailsActivity extends BaseNetWorkActivity implements View.OnClickListener, PostReviewAdapter.ReviewActionListener {
    /**
     * Root layout that reports soft keyboard state changes to the listener registered in
     * setListeners, which swaps the input box buttons and scrolls the details.
     */
    private KeyboardListenLayout rootLayout;//根view
    private LinearLayout inputBoxLayout;//输入框
    private ScrollView detailsScrollView;//贴子详情滚动view
    private CommonEmptyView emptyView;//空view
    private LinearLayout contentLayout;//帖子内容layout
    private ImageView singleImageView;//单个图片
    private ScrollGridView imageGridView;//多图网格
    private TextView timeText;//时间文本
    private TextView sourceText;//来源文本
    private TextView typeText;//帖子类型文本
    private RoundedImageView userImageView;//用户图像
    private TextView nickNameText;//用户昵称
    private ImageView levelImageView;//等级图片
    private TextView authenticationText;//用户身份
    private LinearLayout praiseAndReviewLayout;//赞和评论layout
    private LinearLayout praiseLayout;//赞layout
    private TextView praiseCountText;//赞个数
    private TextView praiseText;//赞文字提示
    private LinearLayout reviewLayout;//评论layout
    private TextView reviewCountText;//评论个数
    private ScrollView_ListView reviewListView;//评论列表
    private CommonInputBox inputBox;
    private EditText replyEditText;//回复评论输入框
    private View inputBackgroundView;//输入框的背景色view，聚焦时要用
    private Button replyButton;//回复評論或者回復評論按鈕，輸入框在聚焦的时候显示
    private LinearLayout inputBoxContainer;//回复评论时输入框的父容器
    private ImageView praiseButton;//赞按钮，输入框没有聚焦时显示
    private ImageView collectButton;//收藏按钮，输入框没有聚焦时显示
    /**
     * Spacer under the post content. When the keyboard opens for a reply, it is sized to the
     * scroll distance so the scroll view has enough room to lift the tapped review above the input
     * box. It is hidden again on scroll and after a successful reply.
     */
    private View bottomView;//动态底部view
    /**
     * Set to true by replyTo and reset on the first keyboard-shown event, so the spacer is resized
     * only once for each reply target.
     */
    private boolean needsBottomSpacer = false;//是否需要高度

    /**
     * Read from the "postId" extra. It is the target id for the detail, delete, praise and review
     * requests and for every event sent to other screens.
     */
    private String postId = "";//帖子id
    /**
     * Read from the "position" extra and only passed back in broadcasts and events, so the screen
     * that opened this one can find the matching list item.
     */
    private int position = 0;//点击帖子的位置
    private List<PostReviewInfo> reviews = null;//评论列表数据源
    /**
     * Both this and post are set only by a successful detail response. Many click handlers and
     * callbacks read post without their own null check, so they assume the detail has already
     * loaded.
     */
    private PostDetailsInfo postDetails;
    private PostInfo post;
    private boolean isPostReview = false;//是否是评论帖子过来的
    private boolean isCollect = false;//是否收藏
    private GestureDetector gestureDetector;//手势监听器，用于上下滚动的时候把输入框和所有输入面板隐藏起来
    private PopMenuHelper moreMenu;//更多菜单弹出器，删除、举报和屏蔽
    private CollectionModel collectionModel;//收藏
    /**
     * Screen y of the tapped review, passed in by replyTo. After a scroll it is set to the visible
     * limit, so a second keyboard event for the same layout finds nothing left to scroll.
     */
    private int touchPosition;//输入对话框顶部位置
    /**
     * Review targeted by the last reply, praise or delete action. Callbacks 5, 6 and 7 act on this
     * field, so it has to stay unchanged until the response for that action arrives.
     */
    private PostReviewInfo selectedReview = null;//要回复的评论对象
    /**
     * Reset to 1 when the details scroll, when the review area is tapped and after a successful
     * reply, so a later send goes to the post unless replyTo sets 2 again.
     */
    private int reviewType = 1;//1代表评论帖子，2代表回复评论
    /**
     * Guards renderPost so the type-specific view is added to contentLayout only once. A retry
     * from the empty view would otherwise append a second copy of the content.
     */
    private boolean isFirstLoad = true;//是否是第一次加载
    private PostReviewAdapter reviewAdapter;
    /**
     * Raw domains JSON of the last successful detail response. collectPost pulls the type-specific
     * content out of it, and it stays empty until the detail has loaded.
     */
    private String detailJson = "";//帖子详情json
    /**
     * Data object of the last collect request, stored with the collection model in the local table
     * once case 100 succeeds.
     */
    private String collectDataJson = "";//收藏的data字段json
    /**
     * Trimmed input text captured when send is pressed. Cases 4 and 6 build the local entry from
     * it because the field may have changed while the request was pending.
     */
    private String sentReplyContent = "";//已发送的评论或回复内容

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        initTitleBar(getString(R.string.circle_details_title), R.drawable.ic_menu);
        // Views have to be bound before setListeners attaches to them.
        initViews();
        setListeners();
        // Runs last, so the detail request starts only after the views and listeners that its
        // callback updates are in place.
        loadIntentData();
    }

    @Override
    public boolean isOpenEventBus() {
        // Returns true to the base class's EventBus query. onEventMainThread near the end of the
        // class handles LoginMsgEvent.
        return true;
    }

    //初始化view
    private void initViews() {
        // Every lookup is a cast to the concrete widget type declared in the layout, so a changed
        // layout type fails here with a ClassCastException.
        emptyView = (CommonEmptyView) this.findViewById(R.id.ll_empty_view);
        rootLayout = (KeyboardListenLayout) this.findViewById(R.id.root);
        detailsScrollView = (ScrollView) findViewById(R.id.sv_post_details);
        contentLayout = (LinearLayout) findViewById(R.id.ll_post_details_content);
        singleImageView = (ImageView) findViewById(R.id.iv_post_single_image);
        imageGridView = (ScrollGridView) findViewById(R.id.gv_post_image);
        timeText = (TextView) findViewById(R.id.tv_post_time);
        sourceText = (TextView) findViewById(R.id.tv_post_source);
        typeText = (TextView) findViewById(R.id.tv_post_type);
        userImageView = (RoundedImageView) findViewById(R.id.iv_post_user_image);
        nickNameText = (TextView) findViewById(R.id.tv_post_user_nickName);
        levelImageView = (ImageView) findViewById(R.id.iv_post_user_level);
        authenticationText = (TextView) findViewById(R.id.tv_post_authentication);
        praiseAndReviewLayout = (LinearLayout) findViewById(R.id.ll_post_praise_and_review);
        // 待取数据时隐藏起来
        praiseAndReviewLayout.setVisibility(View.INVISIBLE);
        praiseLayout = (LinearLayout) findViewById(R.id.ll_post_details_praise);
        praiseCountText = (TextView) findViewById(R.id.tv_post_details_praise_count);
        praiseText = (TextView) findViewById(R.id.tv_post_details_praise);
        reviewLayout = (LinearLayout) findViewById(R.id.ll_post_details_review);
        reviewCountText = (TextView) findViewById(R.id.tv_post_details_review_count);
        reviewListView = (ScrollView_ListView) findViewById(R.id.lv_post_details_review);
        bottomView = findViewById(R.id.post_details_bottom_view);
        inputBoxLayout = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        // The input box view is created and attached first. The edit text, buttons, bottom line
        // and reply-name container are then read from that box, not from the activity layout.
        inputBox = new CommonInputBox(this);
        inputBoxLayout.addView(inputBox.createView());
        inputBoxContainer = inputBox.getReplyNameBox();
        replyEditText = inputBox.getEditText();
        inputBackgroundView = inputBox.getEditBottomLine();
        replyButton = inputBox.getReplyReviewButton();
        praiseButton = inputBox.getPraiseButton();
        collectButton = inputBox.getCollectButton();
        // Starting state with no input focus: praise and collect are shown and reply is hidden.
        // The keyboard listener switches between this state and the typing state.
        replyButton.setVisibility(View.GONE);
        praiseButton.setVisibility(View.VISIBLE);
        collectButton.setVisibility(View.VISIBLE);

        // 初始化更多菜单
        moreMenu = new PopMenuHelper(this);

    }

    //添加监听器
    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        // bar_right comes from the base activity's title bar and opens the more menu. The avatar
        // and nickname listeners are not attached here but in renderPost, because they depend on
        // the post's source type.
        bar_right.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        reviewLayout.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        // Tapping the empty view after a failed load sends the detail request again. isFirstLoad
        // is still true if nothing was rendered, so the content is drawn on the retry.
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestPostDetail();
            }
        });

        // Tapping the single image closes any open input panel, then opens the large-image viewer
        // at the first image, with the whole image list.
        singleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBox.hideInputPanels();
                if (post.getPostImage() != null && post.getPostImage().size() > 0) {
                    openImagePreview(post.getPostImage().get(0), post.getPostImage());
                }
            }
        });

        // The grid position is used directly as an index into the large-image list returned by
        // getPostImage.
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inputBox.hideInputPanels();
                if (post.getPostImage() != null && post.getPostImage().size() > 0) {
                    openImagePreview(post.getPostImage().get(position), post.getPostImage());
                }
            }
        });

        // A long press shows the share dialog only for a signed-in user with at least one image.
        // It returns true either way, so the press is consumed and no click follows.
        singleImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inputBox.hideInputPanels();
                if (LoginManager.create(mContext).isLoggedIn() && post.getPostImage() != null && post.getPostImage().size() > 0) {
                    Bundle b = new Bundle();
                    b.putString("type", "circle");
                    b.putString("imageUri", post.getPostImage().get(0));
                    b.putString("ArchiveId", post.getOwnerId());
                    b.putString("UserName", post.getNickName());
                    b.putString("UserIcon", post.getHeadIcon());
                    ImageShareUtils.getInstance().showImageShareDialog(mContext, b);
                }
                return true;
            }
        });

        // Same as the single-image long press, but it shares the large image at the pressed grid
        // position.
        imageGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                inputBox.hideInputPanels();
                if (LoginManager.create(mContext).isLoggedIn() && post.getPostImage() != null && post.getPostImage().size() > 0) {
                    Bundle b = new Bundle();
                    b.putString("type", "circle");
                    b.putString("imageUri", post.getPostImage().get(position));
                    b.putString("ArchiveId", post.getOwnerId());
                    b.putString("UserName", post.getNickName());
                    b.putString("UserIcon", post.getHeadIcon());
                    ImageShareUtils.getInstance().showImageShareDialog(mContext, b);
                }
                return true;
            }
        });

        // -2 means the keyboard closed and -3 means it opened. Any other state leaves the UI
        // unchanged.
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // -2：键盘收起，-3：键盘弹出
                if (state == -2) {
                    // If the emoji panel is still open while the keyboard is down, the user is
                    // still composing. The reply button stays visible and the scroll is adjusted
                    // again. Otherwise the idle buttons come back.
                    inputBackgroundView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.edittext_normal));
                    if (inputBox.isFacePanelVisible()) {
                        praiseButton.setVisibility(View.GONE);
                        collectButton.setVisibility(View.GONE);
                        replyButton.setVisibility(View.VISIBLE);
                        adjustScrollForKeyboard();
                    } else {
                        praiseButton.setVisibility(View.VISIBLE);
                        collectButton.setVisibility(View.VISIBLE);
                        replyButton.setVisibility(View.GONE);
                    }
                } else if (state == -3) {
                    praiseButton.setVisibility(View.GONE);
                    collectButton.setVisibility(View.GONE);
                    replyButton.setVisibility(View.VISIBLE);
                    inputBackgroundView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.edittext_focus));

                    // rhl is the lowest y still visible above the input box. Example: keyboard
                    // layout bottom 1200 and input box height 100 give rhl 1100. With
                    // touchPosition 1350 the details scroll by 250 and touchPosition becomes 1100,
                    // so the next event computes no further move.
                    int rhl = rootLayout.getKeyboardLayoutbottom() - inputBoxLayout.getHeight();
                    if (touchPosition > rhl) {
                        int tempmove = touchPosition - rhl;
                        // The spacer is sized to the same 250 in that example and shown once per
                        // replyTo call. This gives the scroll view enough content below it to
                        // scroll that far.
                        if (needsBottomSpacer) {
                            bottomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tempmove));
                            bottomView.setVisibility(View.VISIBLE);
                            needsBottomSpacer = false;
                        }
                        detailsScrollView.smoothScrollBy(0, tempmove);
                        touchPosition = rhl;
                    }
                }
            }
        });

        //帖子列表右上方更多菜单操作回调
        moreMenu.setOnMenuCommandListener(new MenuCommandListener() {
            // Chooses the action by the menu item's value text (delete, report or block). Delete
            // asks for confirmation first, and report opens the report screen with the post id and
            // the author nickname. Returns false in every case.
            @Override
            public boolean OnClick(String commandType, String commandName, String commandValue,
                                   String menuTitle) {
                if ("删除".equals(commandValue)) {
                    confirmDeletePost();
                } else if ("举报".equals(commandValue)) {
                    Intent reportIntent = new Intent(PostDetailsActivity.this, PostReportActivity.class);
                    reportIntent.putExtra("postId", postId);
                    reportIntent.putExtra("SendPostPersonNickName", post.getNickName());
                    startActivity(reportIntent);
                } else if ("屏蔽".equals(commandValue)) {
                    blockUser(post.getOwnerId());
                }
                return false;
            }
        });

        // 手势监听--监听滚动事件，用于隐藏输入框和输入面板
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            //单击确认时隐藏输入面板
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap on the details only closes the input panels and leaves
                // any typed text in place.
                inputBox.hideInputPanels();
                return super.onSingleTapConfirmed(e);
            }

            //这个方法会连续多次触发，distanceX和distanceY表示此次与前次滚动的距离
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Any scroll cancels a pending reply: it hides the spacer and panels, clears the
                // text, restores the review hint and sets the mode back to reviewing the post.
                bottomView.setVisibility(View.GONE);
                inputBox.hideInputPanels();
                replyEditText.setHint(getResources().getString(R.string.circle_review_input_box_hint));
                replyEditText.setText("");
                reviewType = 1;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // The detector only watches the touches. Returning false lets the scroll view handle them
        // and scroll as usual.
        detailsScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    // 滚动详情，使被回复的位置位于输入框之上
    private void adjustScrollForKeyboard() {
        // Same calculation as the keyboard-shown branch, without resizing the spacer. It is used
        // when the emoji panel keeps the composer open after the keyboard closes.
        int rhl = rootLayout.getKeyboardLayoutbottom() - inputBoxLayout.getHeight();
        if (touchPosition > rhl) {
            int tempmove = touchPosition - rhl;
            detailsScrollView.smoothScrollBy(0, tempmove);
            touchPosition = rhl;
        }
    }

    @Override
    public void onClick(View view) {
        // Each case is matched by view id. The avatar and nickname cases fire only when renderPost
        // has attached this activity as their listener.
        switch (view.getId()) {
            case R.id.bar_right:
                inputBox.hideInputPanels();
                // Does nothing until a post with an owner id has loaded. The menu variant is 1 for
                // the user's own post, 2 for another user's personal post (fromType 1) and 3 for
                // any other source.
                if (post != null && StringUtil.notEmpty(post.getOwnerId())) {
                    if (post.getOwnerId().equals(LoginConfigStore.getLoginInfo().getArchiveId())) {
                        moreMenu.show(view, 1);// 是我的贴
                    } else if (post.getFromType() == 1) {
                        moreMenu.show(view, 2);// 别人的个人贴
                    } else {
                        moreMenu.show(view, 3);// 公众账号贴
                    }
                }
                break;

            //评论帖子或回复评论
            case R.id.bt_reply_review:
                // Network availability is checked before sign-in, so a tap while offline only
                // shows the network toast.
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    if (!isLogin()) {
                        inputBox.hideInputPanels();
                        CircleUtil.toLogin(this);
                    } else {
                        String replyContent = replyEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(replyContent)) {
                            ToastUtil.showToastLong(getString(R.string.article_review_content_empty_warning));
                        } else {
                            // 为防止连环单击，在未得到结果之前，按钮不可用
                            replyButton.setEnabled(false);
                            // The text is captured before the request is sent.
                            sentReplyContent = replyContent;
                            if (reviewType == 1) {
                                // Case 4 of networkCallBack builds the local review from the text
                                // kept here. The field is not cleared here, only after the
                                // response succeeds.
                                requestReview(replyEditText.getText().toString().trim());
                            } else if (reviewType == 2) {
                                // The reply path reads the same captured text when case 6
                                // succeeds. If no review was selected, requestReviewReply only
                                // shows a toast.
                                requestReviewReply(replyEditText.getText().toString().trim());
                            }
                        }
                    }
                } else {
                    ToastUtil.showToastLong(getString(R.string.error_network));
                }
                break;

            //点赞按钮
            case R.id.iv_post_praise:
                // The praise button and the praise layout both send the same request. Only the
                // tapped control is disabled here; case 3 then disables both on success or enables
                // both on failure.
                if (!isLogin()) {
                    CircleUtil.toLogin(this);
                } else if (post != null && !post.isPraised()) {
                    // 为防止连环单击，在未得到结果之前，按钮不可用
                    praiseButton.setEnabled(false);
                    requestPraise();
                }
                break;

            //点赞按钮
            case R.id.ll_post_details_praise:
                // Nothing is sent once post.isPraised is true. renderPost and case 3 also disable
                // this layout in that state.
                if (!isLogin()) {
                    CircleUtil.toLogin(this);
                } else if (post != null && !post.isPraised()) {
                    // 为防止连环单击，在未得到结果之前，按钮不可用
                    praiseLayout.setEnabled(false);
                    requestPraise();
                }
                break;

            //评论按钮
            case R.id.ll_post_details_review:
                if (!isLogin()) {
                    CircleUtil.toLogin(this);
                } else {
                    // Switches back to reviewing the post before opening the keyboard, so an
                    // earlier reply target is not used.
                    reviewType = 1;
                    replyEditText.setHint(getResources().getString(R.string.circle_review_input_box_hint));
                    replyEditText.setText("");
                    inputBox.showKeyboard();
                }
                break;

            //头像
            case R.id.iv_post_user_image:
                // The avatar and nickname taps open the same profile. openAuthorProfile chooses
                // the screen from the post's source type.
                inputBox.hideInputPanels();
                if (!isLogin()) {
                    CircleUtil.toLogin(this);
                } else {
                    openAuthorProfile(post.getFromType(), post.getOwnerId());
                }
                break;

            //用户昵称
            case R.id.tv_post_user_nickName:
                inputBox.hideInputPanels();
                if (!isLogin()) {
                    CircleUtil.toLogin(this);
                } else {
                    openAuthorProfile(post.getFromType(), post.getOwnerId());
                }
                break;

            //收藏按钮
            case R.id.iv_post_collect:
                // Collecting needs detailJson from a successful detail load. collectPost returns
                // early while post is still null.
                if (!isLogin()) {
                    CircleUtil.toLogin(this);
                } else {
                    collectPost(detailJson);
                }
                break;
        }
    }

    //加载传入的数据，并进行网络请求
    private void loadIntentData() {
        // The more button is shown only to a signed-in user. onEventMainThread shows it later if
        // sign-in completes while this screen is open.
        if (isLogin()) {
            bar_right.setVisibility(View.VISIBLE);
        } else {
            bar_right.setVisibility(View.GONE);
        }
        // Makes the reply-name container of the input box visible before any data arrives.
        inputBoxContainer.setVisibility(View.VISIBLE);

        //进行数据初始化
        Intent intent = getIntent();
        // isPostReview opens the keyboard after the detail loads, and isCollect is passed on to
        // the ordinary post view. Without a non-empty postId no request is sent and the screen
        // stays without content.
        if (intent != null) {
            isPostReview = intent.getBooleanExtra("isPostReview", false);
            postId = intent.getStringExtra("postId");
            position = intent.getIntExtra("position", 0);
            isCollect = intent.getBooleanExtra("isCollect", false);
            if (!TextUtils.isEmpty(postId)) {
                requestPostDetail();
            }
        }
    }

    //帖子详情请求
    private void requestPostDetail() {
        // Request code 1. Its response is handled by case 1 of networkCallBack, which renders the
        // post and rebuilds the review list.
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postId", postId);
        httpPost(1, "", ResponseParser.buildRequest("020004", 3, dObject, null));
    }

    //删除帖子
    private void requestDeletePost() {
        // Request code 2. Case 2 posts a deletion event and closes the screen when it succeeds.
        JsonObject dObject = new JsonObject();
        dObject.addProperty("id", postId);
        httpPost(2, "", ResponseParser.buildRequest("020003", 1, dObject, null));
    }

    //点赞帖子
    private void requestPraise() {
        // Request code 3 targets the post itself. It uses the same request string as review praise
        // in praiseReview, told apart only by the praise type.
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postPraiseType", "1");//1代表帖子，2代表评论
        dObject.addProperty("targetId", postId);
        httpPost(3, "", ResponseParser.buildRequest("023001", 1, dObject, null));
    }

    //评论帖子
    private void requestReview(String postReviewContent) {
        // Request code 4. The content argument comes from the send button handler, which has
        // already checked that it is not empty.
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postId", postId);
        dObject.addProperty("content", postReviewContent);
        httpPost(4, "", ResponseParser.buildRequest("021001", 1, dObject, null));
    }

    //点赞评论
    @Override
    public void praiseReview(PostReviewInfo postReviewInfo) {
        // selectedReview is set before the null check. Case 5 marks whatever it holds when the
        // response arrives.
        selectedReview = postReviewInfo;
        if (postReviewInfo != null) {
            JsonObject dObject = new JsonObject();
            dObject.addProperty("postPraiseType", "2");//1代表帖子，2代表评论
            dObject.addProperty("targetId", postReviewInfo.getId());
            httpPost(5, "", ResponseParser.buildRequest("023001", 1, dObject, null));
        }
    }

    //回复评论
    private void requestReviewReply(String postReviewReplyContent) {
        // A reply needs a target review from replyTo. The reply the user tapped inside that review
        // supplies the parent reply id and the recipient archive id.
        if (selectedReview == null) {
            ToastUtil.showToastLong("请选择要回复的评论");
        } else {
            PostReviewReplyInfo replyInfo = selectedReview.getClickReplyInfo();
            JsonObject dObject = new JsonObject();
            dObject.addProperty("commentId", selectedReview.getId());//当前评论的id
            dObject.addProperty("parentReplyId", replyInfo.getId());//被点击的回复id
            dObject.addProperty("toReplyArchiveId", replyInfo.getReplyArchiveId());//被回复者的身份id
            dObject.addProperty("content", postReviewReplyContent);//要回复的内容发送给服务器
            // Request code 6. Case 6 appends the new reply to selectedReview's reply list.
            httpPost(6, "", ResponseParser.buildRequest("022001", 1, dObject, null));
        }
    }

    //删除评论
    @Override
    public void deleteReview(PostReviewInfo postReviewInfo) {
        // Case 7 removes selectedReview from the list, so it must still refer to this review when
        // the response arrives.
        selectedReview = postReviewInfo;
        if (postReviewInfo != null) {
            JsonObject dObject = new JsonObject();
            dObject.addProperty("commentId", postReviewInfo.getId());
            httpPost(7, "", ResponseParser.buildRequest("021002", 1, dObject, null));
        }
    }

    //屏蔽用户
    private void blockUser(String archiveId) {
        // Nothing is sent for an empty owner id. Request code 9 closes the screen on success.
        if (!TextUtils.isEmpty(archiveId)) {
            JsonObject object = new JsonObject();
            object.addProperty("archiveId", archiveId);
            object.addProperty("switch", true);
            httpPost(9, "", ResponseParser.buildRequest("103017", 1, object, null));
        }
    }

    //收藏帖子
    private void collectPost(String postDetailJson) {
        // Collecting does nothing until the detail has loaded and post is set.
        if (post == null) {
            return;
        }
        collectionModel = new CollectionModel();
        collectionModel.collectType = 1;
        // A new model is built on each tap. Its id is a random UUID with the hyphens removed, 32
        // hex characters, and datetime is the current epoch milliseconds as a string.
        collectionModel.collectID = UUID.randomUUID().toString().replace("-", "");
        collectionModel.originId = post.getOwnerId();
        collectionModel.originName = post.getNickName();
        collectionModel.originImg = post.getHeadIcon();
        collectionModel.resourceId = postId;
        collectionModel.datetime = "" + System.currentTimeMillis();

        try {
            // The post type chooses the collection summary. content1 is the main line, content2
            // the secondary line, and imgUrl the first large image for the types that have images.
            // Types 4, 7 and 8 set no image.
            switch (post.getPostType()) {
                case 1:
                    OrdinaryPostInfo ordinaryPostInfo = new OrdinaryPostInfo();
                    ordinaryPostInfo.getPostJsonObject(post.getPostContentJson(postDetailJson));
                    String collectContent = "";
                    // An ordinary post prefers its title, then its share summary, then its
                    // content, then a fixed string. Example: no title, content "hi" and summary
                    // "sum" give "sum".
                    if (!TextUtils.isEmpty(ordinaryPostInfo.getTitle())) {
                        collectContent = ordinaryPostInfo.getTitle();
                    } else if (!TextUtils.isEmpty(ordinaryPostInfo.getContent())) {
                        if (!TextUtils.isEmpty(ordinaryPostInfo.getShareSummary())) {
                            collectContent = ordinaryPostInfo.getShareSummary();
                        } else {
                            collectContent = ordinaryPostInfo.getContent();
                        }
                    } else {
                        if (!TextUtils.isEmpty(ordinaryPostInfo.getShareSummary())) {
                            collectContent = ordinaryPostInfo.getShareSummary();
                        } else {
                            collectContent = mContext.getString(R.string.circle_image_share_title);
                        }
                    }
                    collectionModel.content1 = collectContent;
                    // A post with a share summary keeps its share URL and icon. Otherwise the
                    // first large image, if there is one, is used.
                    if (!TextUtils.isEmpty(ordinaryPostInfo.getShareSummary())) {
                        collectionModel.siteUrl = ordinaryPostInfo.getShareUrl();
                        collectionModel.imgUrl = ordinaryPostInfo.getShareIcon();
                    } else {
                        if (post.getPostImage().size() > 0)
                            collectionModel.imgUrl = post.getPostImage().get(0);
                    }
                    break;
                case 2:
                    PigDiseasePostInfo circlePigDiseasePostInfo = new PigDiseasePostInfo();
                    // Each non-ordinary type parses its own content object out of postDetailJson
                    // and keeps the object returned by getPostJsonObject.
                    circlePigDiseasePostInfo = circlePigDiseasePostInfo.getPostJsonObject(post.getPostContentJson(postDetailJson));
                    collectionModel.content1 = "【" + circlePigDiseasePostInfo.getSickPhaseTitle() + "】" + circlePigDiseasePostInfo.getContent();
                    if (post.getPostImage().size() > 0)
                        collectionModel.imgUrl = post.getPostImage().get(0);
                    break;
                case 3:
                    InquiryPostInfo circleInquiryPostInfo = new InquiryPostInfo();
                    circleInquiryPostInfo = circleInquiryPostInfo.getPostJsonObject(post.getPostContentJson(postDetailJson));
                    collectionModel.content1 = circleInquiryPostInfo.getTitle();
                    collectionModel.content2 = circleInquiryPostInfo.getContent();
                    if (post.getPostImage().size() > 0)
                        collectionModel.imgUrl = post.getPostImage().get(0);
                    break;
                case 4:
                    BuyPostInfo circleBuyPostInfo = new BuyPostInfo();
                    circleBuyPostInfo = circleBuyPostInfo.getPostJsonObject(post.getPostContentJson(postDetailJson));
                    collectionModel.content1 = circleBuyPostInfo.getProductName();
                    collectionModel.content2 = getResources().getString(R.string.collect_shuliang) + circleBuyPostInfo.getTotal();
                    break;
                case 5:
                    SupplyPostInfo circleSupplyPostInfo = new SupplyPostInfo();
                    circleSupplyPostInfo = circleSupplyPostInfo.getPostJsonObject(post.getPostContentJson(postDetailJson));
                    collectionModel.content1 = circleSupplyPostInfo.getProductName();
                    collectionModel.content2 = getResources().getString(R.string.collect_danjia) + circleSupplyPostInfo.getUnitPrice();
                    if (post.getPostImage().size() > 0)
                        collectionModel.imgUrl = post.getPostImage().get(0);
                    break;
                case 6:
                    TechnologyPostInfo circleTechnologyPostInfo = new TechnologyPostInfo();
                    circleTechnologyPostInfo = circleTechnologyPostInfo.getPostJsonObject(post.getPostContentJson(postDetailJson));
                    collectionModel.content1 = circleTechnologyPostInfo.getTitle();
                    collectionModel.content2 = circleTechnologyPostInfo.getContent();
                    if (post.getPostImage().size() > 0)
                        collectionModel.imgUrl = post.getPostImage().get(0);
                    break;
                case 7:
                    JobPostInfo circleJobPostInfo = new JobPostInfo();
                    circleJobPostInfo = circleJobPostInfo.getPostJsonObject(post.getPostContentJson(postDetailJson));
                    collectionModel.content1 = circleJobPostInfo.getExpectPositionName();
                    // Work years and salary are passed through the lookup helpers before they are
                    // appended to the localized label.
                    collectionModel.content2 = getResources().getString(R.string.collect_workyear) + JobWorkYearsLookup.getInstance().getRecruitWorkYears(circleJobPostInfo.getWork_year());
                    break;
                case 8:
                    RecruitPostInfo circleRecruitPostInfo = new RecruitPostInfo();
                    circleRecruitPostInfo = circleRecruitPostInfo.getPostJsonObject(post.getPostContentJson(postDetailJson));
                    collectionModel.content1 = circleRecruitPostInfo.getJobName();
                    collectionModel.content2 = getResources().getString(R.string.collect_salary) + JobSalaryLookup.getInstance().getSalary(circleRecruitPostInfo.getSalaryRange());
                    break;
            }

        } catch (Exception e) {
            // A parsing failure is only logged. The code after the switch then builds the request
            // from the fields set so far.
            e.printStackTrace();
        }
        JsonObject domain_object = new JsonObject();
        JsonArray collect_array = new JsonArray();
        JsonObject collect_object = new JsonObject();
        collect_object.addProperty("collectID", collectionModel.collectID);
        collect_object.addProperty("collectType", collectionModel.collectType);
        collect_object.addProperty("originId", collectionModel.originId);
        collect_object.addProperty("originImg", collectionModel.originImg);
        collect_object.addProperty("originName", collectionModel.originName);
        collect_object.addProperty("datetime", collectionModel.datetime);

        JsonObject collect_data = new JsonObject();
        collect_data.addProperty("id", collectionModel.resourceId);
        collect_data.addProperty("imgUrl", collectionModel.imgUrl);
        collect_data.addProperty("siteUrl", collectionModel.siteUrl);
        // Both content lines are cut to their first 60 characters. Example: a 75-character title
        // is sent as its first 60 characters.
        if (collectionModel.content1.length() > 60) {
            collectionModel.content1 = collectionModel.content1.substring(0, 60);
        }
        collect_data.addProperty("content1", collectionModel.content1);

        if (collectionModel.content2.length() > 60) {
            collectionModel.content2 = collectionModel.content2.substring(0, 60);
        }
        collect_data.addProperty("content2", collectionModel.content2);

        collect_object.add("data", collect_data);
        collect_array.add(collect_object);
        domain_object.add("collect", collect_array);

        // Kept so that case 100 can store the same data object locally.
        collectDataJson = collect_data.toString();

        // Request code 100 shows a progress message. The collection goes into the domain argument
        // of buildRequest, not the data argument. The log line below builds the request a second
        // time only to print it.
        httpPost(100, "正在收藏...", ResponseParser.buildRequest("026001", 2, null, domain_object));
        MyLogUtil.i("" + ResponseParser.buildRequest("026001", 2, null, domain_object));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Dispatches on the request code passed to httpPost. Codes 1 to 9 and 100 are handled, and
        // any other code is ignored.
        switch (message.requestCode) {
            case 1:
                //帖子详情
                if (message.response.code == 0) {
                    // The raw domains string is kept in detailJson for collectPost and passed to
                    // renderPost, which parses each post type's content from it.
                    PostDetailsBaseInfo baseInfo = JsonUtils.parserJSONObject(message.response.domains.toString(), PostDetailsBaseInfo.class);
                    detailJson = message.response.domains.toString();
                    if (baseInfo.getPostDetail() != null) {
                        rootLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        if (isLogin()) {
                            bar_right.setVisibility(View.VISIBLE);
                        }
                        postDetails = baseInfo.getPostDetail();
                        if (postDetails.getPost() != null) {
                            post = postDetails.getPost();
                            // The post header and content are drawn only on the first successful
                            // load. Later loads still replace post, postDetails and the review
                            // list.
                            if (isFirstLoad) {
                                renderPost(post, message.response.domains.toString());//帖子信息
                                praiseAndReviewLayout.setVisibility(View.VISIBLE);
                                isFirstLoad = false;//非第一次加载了，下次不在执行这里
                            }
                        }

                        // An empty list is used when there are no reviews, so later inserts and
                        // removals still have a list to change.
                        if (postDetails.getComment() != null && postDetails.getComment().size() > 0)
                            reviews = postDetails.getComment();
                        else
                            reviews = new ArrayList<PostReviewInfo>();

                        //设置帖子评论列表适配器
                        reviewAdapter = new PostReviewAdapter(this, reviews);
                        // A new adapter is set on every load, with this activity as its callback
                        // for praise, delete and reply actions.
                        reviewAdapter.setCallback(this);
                        reviewListView.setAdapter(reviewAdapter);

                        //如果是评论按钮进来的，要把输入法也给弹出来
                        if (isPostReview) {
                            // Opens the keyboard at once when the screen was opened through a
                            // review button.
                            inputBox.showKeyboard();
                        }
                    } else {
                        // A successful response without post detail shows the no-data tip instead
                        // of the content.
                        emptyView.showEmpty(getString(R.string.circle_details_not_data_tip));
                        emptyView.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.GONE);
                    }
                } else {
                    // On failure while online, a message containing the delete keyword shows the
                    // no-data tip. Any other message, or any failure while offline, shows the
                    // error view with a toast. The more button is hidden in both cases.
                    emptyView.setVisibility(View.VISIBLE);
                    rootLayout.setVisibility(View.GONE);
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        if (message.response.msg.indexOf("删除") >= 0) {
                            emptyView.showEmpty(getString(R.string.circle_details_not_data_tip));
                        } else {
                            emptyView.showError();
                            ToastUtil.showToastShort(message.response.msg);
                        }
                    } else {
                        emptyView.showError();
                        ToastUtil.showToastShort(message.response.msg);
                    }
                    bar_right.setVisibility(View.GONE);
                }
                break;

            //删除帖子
            case 2:
                // The id comes from the response attributes when present and is empty otherwise.
                // The deletion event is posted before the screen closes.
                if (message.response.code == 0) {
                    String postId = "";
                    if (message.response.attrs.has("id")) {
                        postId = message.response.attrs.get("id").getAsString().trim();
                    }
                    postDeletedEvent(postId);
                    finish();
                } else {
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;

            //点赞帖子
            case 3:
                // The count is raised by one locally, without reloading. Example: 4 becomes 5, and
                // a count hidden at 0 is shown as 1.
                if (message.response.code == 0) {
                    post.setZanTotal(post.getZanTotal() + 1);
                    praiseCountText.setText(String.valueOf(post.getZanTotal()));
                    if (praiseCountText.getVisibility() == View.GONE)
                        praiseCountText.setVisibility(View.VISIBLE);
                    praiseCountText.setTextColor(ContextCompat.getColor(mContext, R.color.btn_orange1));
                    praiseText.setTextColor(ContextCompat.getColor(mContext, R.color.btn_orange1));
                    // Both praise controls are locked after success, matching the praised state
                    // that renderPost sets on load.
                    praiseLayout.setEnabled(false);
                    // 赞按钮换成已赞状态且不可用
                    praiseButton.setImageResource(R.drawable.circle_post_praise_press);
                    praiseButton.setEnabled(false);
                    postCircleNoteEvent(CircleNoteMsgEvent.CircleDataType.Support, "", "");
                    if (!TextUtils.isEmpty(message.response.msg)) {
                        ToastUtil.showToastLong(message.response.msg);
                    }
                } else {
                    ToastUtil.showToastLong(message.response.msg);
                    praiseLayout.setEnabled(true);
                    praiseButton.setEnabled(true);
                }
                break;

            //评论帖子
            case 4:
                // The new review id is read from the response attributes. The review is added at
                // the top of the list and announced with its id and text.
                if (message.response.code == 0) {
                    String id = message.response.attrs.get("id").getAsString();
                    // The local entry takes the text that was sent, not the input field at
                    // response time.
                    String replyContent = sentReplyContent;
                    insertNewReview(id, replyContent);
                    if (!TextUtils.isEmpty(message.response.msg)) {
                        ToastUtil.showToastLong(message.response.msg);
                    }
                    postCircleNoteEvent(CircleNoteMsgEvent.CircleDataType.Observation, id, replyContent);
                    ToastUtil.showToastShort(getResources().getString(R.string.circle_comment));
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Re-enabled whether the request succeeded or failed, so the user can send again.
                replyButton.setEnabled(true);
                break;

            //点赞评论
            case 5:
                // On success only the selected review changes, through markReviewPraised. Failures
                // show the server message.
                if (message.response.code == 0) {
                    markReviewPraised();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;

            //回复评论里面的回复
            case 6:
                // On success the spacer is hidden and the mode goes back to reviewing the post.
                // The reply id stays empty if the response has no attributes.
                if (message.response.code == 0) {
                    bottomView.setVisibility(View.GONE);
                    reviewType = 1;//回复成功后恢复为评论帖子
                    String id = "";
                    JsonObject body = message.response.attrs;
                    if (body != null) {
                        id = body.get("id").getAsString();
                    }
                    insertNewReply(id, sentReplyContent);
                    ToastUtil.showToastShort(getResources().getString(R.string.circle_reply));
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                replyButton.setEnabled(true);
                break;

            //删除评论
            case 7:
                // Removes selectedReview from the list and lowers the total by one. Example: a
                // total of 1 becomes 0 and the count is hidden. The deletion is then announced to
                // other screens.
                if (message.response.code == 0) {
                    reviews.remove(selectedReview);
                    post.setCommentTotal(post.getCommentTotal() - 1);
                    if (post.getCommentTotal() == 0)
                        reviewCountText.setVisibility(View.GONE);
                    else
                        reviewCountText.setText(String.valueOf(post.getCommentTotal()));
                    reviewAdapter.notifyDataSetChanged();
                    postReviewNoteEvent(CircleNoteMsgEvent.CircleDataType.Delete, selectedReview);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;

            case 8:
                // Success for request code 8 closes the screen. A failure is ignored without a
                // message.
                if (message.response.code == 0) {
                    finish();
                }
                break;

            //屏蔽用户
            case 9:
                // On success, notifies other screens of the blocked owner id and closes this screen.
                if (message.response.code == 0) {
                    EventPoster.postCircleNoteEvent(post.getOwnerId(), CircleNoteMsgEvent.CircleNoteSource.CircleDetails);
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;

            // 收藏
            case 100:
                // The model is marked as synced and saved locally only after the server accepts
                // the collect request.
                if (message.response.code == 0) {
                    collectionModel.isSync = 1;
                    collectionModel.data = collectDataJson;
                    CollectionDao.getInstance().insert(collectionModel);
                    ToastUtil.showToastShort("收藏成功");
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    //根据帖子的类型渲染帖子样式
    private void renderPost(final PostInfo post, String jsonStr) {
        // Each post type parses its own content object from jsonStr and adds a type-specific view
        // to contentLayout. Types 1 and 9, and any unknown type, use the ordinary view with the
        // isCollect flag. Types 2 to 8 also set the type label background.
        switch (post.getPostType()) {
            //普通帖子
            case 1:
                OrdinaryPostInfo ordinaryPostInfo = new OrdinaryPostInfo();
                ordinaryPostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                OrdinaryPostView ordinaryPostView = new OrdinaryPostView(this, post, isCollect);
                contentLayout.addView(ordinaryPostView.createView(ordinaryPostInfo));
                break;

            //非普通帖子
            //猪病征询
            case 2:
                typeText.setBackgroundResource(R.drawable.circle_buy_post_type_bg);
                PigDiseasePostInfo pigDiseasePostInfo = new PigDiseasePostInfo();
                pigDiseasePostInfo = pigDiseasePostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                PigDiseasePostView circlePigDiseasePostView = new PigDiseasePostView(this);
                contentLayout.addView(circlePigDiseasePostView.createView(post.isJing(), pigDiseasePostInfo));
                break;

            //询价
            case 3:
                typeText.setBackgroundResource(R.drawable.circle_inquiry_post_type_bg);
                InquiryPostInfo inquiryPostInfo = new InquiryPostInfo();
                inquiryPostInfo = inquiryPostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                InquiryPostView circleInquiryPostView = new InquiryPostView(this);
                contentLayout.addView(circleInquiryPostView.createView(post.isJing(), inquiryPostInfo));
                break;

            //供应
            case 5:
                typeText.setBackgroundResource(R.drawable.circle_supply_post_type_bg);
                SupplyPostInfo supplyPostInfo = new SupplyPostInfo();
                supplyPostInfo = supplyPostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                SupplyPostView circleSupplyPostView = new SupplyPostView(this);
                contentLayout.addView(circleSupplyPostView.createView(post.isJing(), supplyPostInfo));
                break;

            //求购
            case 4:
                typeText.setBackgroundResource(R.drawable.circle_buy_post_type_bg);
                BuyPostInfo buyPostInfo = new BuyPostInfo();
                buyPostInfo = buyPostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                BuyPostView circleBuyPostView = new BuyPostView(this);
                contentLayout.addView(circleBuyPostView.createView(post.isJing(), buyPostInfo));
                break;

            //技术
            case 6:
                typeText.setBackgroundResource(R.drawable.circle_technology_post_type_bg);
                TechnologyPostInfo technologyPostInfo = new TechnologyPostInfo();
                technologyPostInfo = technologyPostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                TechnologyPostView circleTechnologyPostView = new TechnologyPostView(this);
                contentLayout.addView(circleTechnologyPostView.createView(post.isJing(), technologyPostInfo));
                break;

            //招聘
            case 8:
                typeText.setBackgroundResource(R.drawable.circle_recruit_post_type_bg);
                RecruitPostInfo recruitPostInfo = new RecruitPostInfo();
                recruitPostInfo = recruitPostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                RecruitPostView circleRecruitPostView = new RecruitPostView(this);
                contentLayout.addView(circleRecruitPostView.createView(post.isJing(), recruitPostInfo));
                break;

            //求职
            case 7:
                typeText.setBackgroundResource(R.drawable.circle_job_post_type_bg);
                JobPostInfo jobPostInfo = new JobPostInfo();
                jobPostInfo = jobPostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                JobPostView circleJobPostView = new JobPostView(this);
                contentLayout.addView(circleJobPostView.createView(post.isJing(), jobPostInfo));
                break;

            case 9:
                OrdinaryPostInfo askAnswerPostInfo = new OrdinaryPostInfo();
                askAnswerPostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                OrdinaryPostView askAnswerPostView = new OrdinaryPostView(this, post, isCollect);
                contentLayout.addView(askAnswerPostView.createView(askAnswerPostInfo));
                break;


            default:
                OrdinaryPostInfo defaultPostInfo = new OrdinaryPostInfo();
                defaultPostInfo.getPostJsonObject(post.getPostContentJson(jsonStr));
                OrdinaryPostView defaultPostView = new OrdinaryPostView(this, post, isCollect);
                contentLayout.addView(defaultPostView.createView(defaultPostInfo));
                break;
        }
        //来源类型为3时，不响应头像和昵称的点击
        if (post.getFromType() == 3) {
            // Posts with fromType 3 ignore avatar and nickname taps. For other types this activity
            // becomes the listener, which routes the taps to the onClick cases.
            userImageView.setOnClickListener(null);
            nickNameText.setOnClickListener(null);
        } else {
            userImageView.setOnClickListener(this);
            nickNameText.setOnClickListener(this);
        }

        // 用户头像
        GlideUtils.loadRoundImageWithCenterCrop(post.getHeadIcon(),
                R.drawable.contacts_user_default, 4, DeviceUtil.dp2px(45.0F), DeviceUtil.dp2px(45.0F), userImageView);
        // The avatar was loaded just above as a 45dp rounded, center-cropped image with a default
        // contact icon.
        nickNameText.setText(post.getNickName());//用户昵称

        //如果用户等级图标存在，就拉取数据并展示
        if (!TextUtils.isEmpty(post.getLevelImage())) {
            // The level icon is loaded only when the post carries a level image URL and is hidden
            // otherwise.
            levelImageView.setVisibility(View.VISIBLE);
            GlideUtils.loadImageNoPlaceholder(post.getLevelImage(), levelImageView);
        } else {
            levelImageView.setVisibility(View.GONE);
        }

        // 用户认证
        if (!TextUtils.isEmpty(post.getAuthentication())) {
            authenticationText.setVisibility(View.VISIBLE);
            // Only the first space-separated token of the authentication text is shown. Example:
            // "Senior Vet" shows "Senior".
            String[] authParts = post.getAuthentication().split(" ");
            if (authParts.length > 0)
                authenticationText.setText(authParts[0]);
        } else
            authenticationText.setVisibility(View.GONE);

        //有圈子名称时显示来源圈子，点击进入圈子详情
        if (!TextUtils.isEmpty(post.getCircleName())) {
            // The source label appears only when the post names a circle. Tapping it closes the
            // input panels and opens that circle's details.
            sourceText.setText(post.getCircleName());
            sourceText.setVisibility(View.VISIBLE);
            sourceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputBox.hideInputPanels();
                    openCircleDetails(post.getCircleId());
                }
            });
        } else {
            sourceText.setVisibility(View.GONE);
        }

        // createDate is parsed as epoch milliseconds and turned into relative text against now. A
        // separator is added when the source label is visible beside it.
        String sendTime = DateUtil.dateCircleNoteCompare(Long.parseLong(post.getCreateDate()), System.currentTimeMillis());
        if (sourceText.getVisibility() == View.VISIBLE)
            timeText.setText(sendTime + mContext.getString(R.string.circle_post_time_and_source_separator));
        else
            timeText.setText(sendTime);

        //非普通帖子显示类型名称
        if (StringUtil.notEmpty(post.getPostTypeName()) && post.getPostType() != 1) {
            // The type name is shown only for posts whose type is not 1 and that have a non-empty
            // type name.
            typeText.setVisibility(View.VISIBLE);
            typeText.setText(post.getPostTypeName());
        } else {
            typeText.setVisibility(View.GONE);
        }

        // The count text is always set, but shown only when it is above zero.
        praiseCountText.setText(post.getZanTotal() + "");//帖子赞个数
        if (post.getZanTotal() > 0)
            praiseCountText.setVisibility(View.VISIBLE);
        else
            praiseCountText.setVisibility(View.GONE);

        // 已点赞，高亮显示次数
        if (post.isPraised()) {
            // An already praised post highlights the count and locks both praise controls.
            // Otherwise both controls are enabled with the normal icon.
            praiseCountText.setTextColor(ContextCompat.getColor(mContext, R.color.btn_orange1));
            praiseText.setTextColor(ContextCompat.getColor(mContext, R.color.btn_orange1));
            //如果是点赞，就不允许点击了
            praiseLayout.setEnabled(false);
            // 赞按钮换成已赞状态且不可用
            praiseButton.setImageResource(R.drawable.circle_post_praise_press);
            praiseButton.setEnabled(false);
        } else {
            praiseCountText.setTextColor(ContextCompat.getColor(mContext, R.color.cl_gray2));
            praiseText.setTextColor(ContextCompat.getColor(mContext, R.color.cl_gray2));
            praiseLayout.setEnabled(true);
            // 赞按钮恢复为可点赞状态
            praiseButton.setImageResource(R.drawable.circle_post_praise_normal);
            praiseButton.setEnabled(true);
        }

        // The review count, like the praise count, is hidden at zero.
        reviewCountText.setText(String.valueOf(post.getCommentTotal()));//帖子评论个数
        if (post.getCommentTotal() > 0)
            reviewCountText.setVisibility(View.VISIBLE);
        else
            reviewCountText.setVisibility(View.GONE);

        //渲染图片
        List<String> bigImageList = post.getPostImage();//大图
        List<String> smallImageList = post.getSmallImage();//小图
        // The small-image list decides the layout. More than one image uses the grid with margins
        // set. Exactly one shows the single image view, capped at the 200 dimension and loaded
        // from the first large image. No images hide both views.
        if (smallImageList != null && smallImageList.size() > 0) {
            if (smallImageList.size() > 1) {
                singleImageView.setVisibility(View.GONE);
                imageGridView.setVisibility(View.VISIBLE);
                imageGridView.setLeftMargin(10);
                imageGridView.setRightMargin(10);
                imageGridView.setColWidth(4);
                imageGridView.setImageData(imageGridView, bigImageList, smallImageList);
            } else if (smallImageList.size() == 1) {
                singleImageView.setVisibility(View.VISIBLE);
                imageGridView.setVisibility(View.GONE);
                singleImageView.setMaxWidth((int) mContext.getResources().getDimension(R.dimen.dimens_200));
                singleImageView.setMaxHeight((int) mContext.getResources().getDimension(R.dimen.dimens_200));

                String imageurl = bigImageList.get(0);
                // An empty large-image URL is replaced by a fixed non-empty string before loading.
                if (TextUtils.isEmpty(imageurl)) imageurl = "test";
                GlideUtils.loadImage(imageurl, singleImageView);
            }
        } else {
            singleImageView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
        }
    }

    //标记选中评论已点赞
    public void markReviewPraised() {
        // Depends on selectedReview set by praiseReview. The review is marked praised and its
        // total raised by one before the list is refreshed.
        selectedReview.setPraised(true);
        selectedReview.setPraiseTotal(selectedReview.getPraiseTotal() + 1);
        reviewAdapter.notifyDataSetChanged();
    }

    //成功添加评论后插入一条评论
    public void insertNewReview(String newReviewId, String newReviewContent) {
        // Clears and closes the input. Builds the review from the current login's archive id,
        // avatar and nickname, with the server id and the current time in milliseconds. It is
        // inserted at index 0, so the newest review is shown first.
        replyEditText.setText("");
        inputBox.hideInputPanels();
        PostReviewInfo postReviewInfo = new PostReviewInfo();
        postReviewInfo.setContent(newReviewContent);
        postReviewInfo.setPostId(postId);
        postReviewInfo.setId(newReviewId);
        postReviewInfo.setArchiveId(LoginConfigStore.getLoginInfo().getArchiveId());
        postReviewInfo.setHeadIcon(LoginConfigStore.getLoginInfo().getUserLogoPath());
        postReviewInfo.setName(LoginConfigStore.getLoginInfo().getNickname());
        postReviewInfo.setCreateDate("" + new Date().getTime());
        postReviewInfo.setPostReplyVos(null);
        postReviewInfo.setPraiseList(null);
        reviews.add(0, postReviewInfo);
        //修改评论数据
        post.setCommentTotal(post.getCommentTotal() + 1);
        reviewCountText.setText(String.valueOf(post.getCommentTotal()));
        reviewCountText.setVisibility(View.VISIBLE);
        reviewAdapter.notifyDataSetChanged();
    }

    //成功添加评论后插入一个评论回复
    public void insertNewReply(String newReplyId, String newReplyContent) {
        // Restores the review hint, clears and closes the input, then appends the new reply to the
        // end of selectedReview's reply list.
        replyEditText.setHint(getString(R.string.circle_review_input_box_hint));
        replyEditText.setText("");
        inputBox.hideInputPanels();
        PostReviewReplyInfo clickReplyInfo = selectedReview.getClickReplyInfo();//点击楼层的评论
        List<PostReviewReplyInfo> postReplyReviewInfoList = selectedReview.getPostReplyVos();//该楼层之前的评论集合
        PostReviewReplyInfo replyReviewInfo = new PostReviewReplyInfo();
        // 设置动态返回id
        replyReviewInfo.setId(newReplyId);
        // If the tapped reply was written by the current user, the new entry gets parent id "0"
        // and copies the tapped reply's sender and recipient. Otherwise the new entry's parent is
        // the tapped reply, its sender is the current user and its recipient is that reply's
        // author.
        if (clickReplyInfo.getReplyArchiveId().equals(LoginConfigStore.getLoginInfo().getArchiveId())) {
            //如果点击楼层发送该帖子的id和楼层发送这的身份id是一样的
            //那么就认为是楼层发送者进行回复所有人
            replyReviewInfo.setParentReplyId("0");
            replyReviewInfo.setReplyArchiveId(clickReplyInfo.getReplyArchiveId());
            replyReviewInfo.setToReplyArchiveId(clickReplyInfo.getToReplyArchiveId());
            replyReviewInfo.setReplyName(clickReplyInfo.getReplyName());
            replyReviewInfo.setToReplyName(clickReplyInfo.getToReplyName());
        } else {
            //其他情况就是对楼层回复者的回复
            replyReviewInfo.setParentReplyId(clickReplyInfo.getId());
            replyReviewInfo.setReplyArchiveId(LoginConfigStore.getLoginInfo().getArchiveId());
            replyReviewInfo.setToReplyArchiveId(clickReplyInfo.getReplyArchiveId());
            replyReviewInfo.setReplyName(LoginConfigStore.getLoginInfo().getNickname());
            replyReviewInfo.setToReplyName(clickReplyInfo.getReplyName());
        }
        replyReviewInfo.setContent(newReplyContent);
        postReplyReviewInfoList.add(replyReviewInfo);
        reviewAdapter.notifyDataSetChanged();
    }

    @Override
    public CommonInputBox getInputPanel() {
        return inputBox;
    }

    @Override
    public EditText getReplyInput() {
        return replyEditText;
    }

    @Override
    public void replyTo(PostReviewInfo postReviewInfo, int position, int reviewType) {
        // Called from the adapter when a review or reply is tapped. It stores the target, its
        // screen y and the mode, and arms the spacer for the next keyboard-shown event.
        this.selectedReview = postReviewInfo;
        this.touchPosition = position;
        this.reviewType = reviewType;
        needsBottomSpacer = true;
    }

    //删除帖子弹出框提示
    private void confirmDeletePost() {
        // The delete request is sent only after the user confirms in the dialog. Cancelling sends
        // nothing.
        DialogHelper.showChoice(mContext, "是否删除贴子?", R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                requestDeletePost();
            }
        });
    }

    /**
     * Opens the large-image viewer at the chosen image, with the author details and the whole
     * image list.
     */
    private void openImagePreview(String currentImage, List<String> imagePaths) {
        Intent intent = new Intent(PostDetailsActivity.this, ImageShowBigActivity.class);
        intent.putExtra("type", "circle");
        intent.putExtra("ArchiveId", post.getOwnerId());
        intent.putExtra("UserName", post.getNickName());
        intent.putExtra("UserIcon", post.getHeadIcon());
        intent.putExtra("imageUri", currentImage);
        intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) imagePaths);
        startActivity(intent);
    }

    //打开圈子详情界面
    private void openCircleDetails(String circleId) {
        // The circle id is passed under the "i1" extra.
        Intent intentDetail = new Intent(this, CircleDetailsActivity.class);
        intentDetail.putExtra("i1", circleId);
        startActivity(intentDetail);
    }

    //根据来源类型打开个人资料或公众账号详情
    private void openAuthorProfile(int postFromType, String archiveID) {
        // An empty archive id does nothing. fromType 1 opens the user's own profile when the id
        // matches the login, otherwise the contact screen. fromType 2 opens the public account
        // screen.
        if (!TextUtils.isEmpty(archiveID)) {
            Intent intent = null;
            if (postFromType == 1) {
                //判断需要使用哪个界面
                if (LoginConfigStore.getLoginInfo().getArchiveId().equals(archiveID)) {
                    intent = new Intent(PostDetailsActivity.this, Me_UserInfo_V2.class);
                } else {
                    intent = new Intent(PostDetailsActivity.this, ContactInfoActivity.class);
                    intent.putExtra("archiveId", archiveID);
                }
            } else if (postFromType == 2) {
                intent = new Intent(mContext, PublicAccountDetailActivity.class);
                intent.putExtra("accountId", archiveID);
            }
            startActivity(intent);
        }
    }

    //发送朋友圈事件
    private void postCircleNoteEvent(CircleNoteMsgEvent.CircleDataType circleDataType, String newDongtaiId, String newDongtaiContent) {
        // Sends both a broadcast and an EventBus event carrying the post id and list position. The
        // optional id and text describe a newly added review.
        BroadcastManager.sendCircleDetailsBroadcast(mContext, position, postId, "");
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "" + position, new Date(), 0, position, newDongtaiId, newDongtaiContent, CircleNoteMsgEvent.CircleNoteSource.CircleDetails, circleDataType));
    }

    //帖子删除事件通知
    private void postDeletedEvent(String postId) {
        // The deletion event carries the id from the server response but no list position.
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "", new Date(), 3, null, CircleNoteMsgEvent.CircleNoteSource.CircleDetails));
    }

    //评论事件通知
    private void postReviewNoteEvent(CircleNoteMsgEvent.CircleDataType circleDataType, PostReviewInfo selectedReview) {
        // Carries the affected review object together with the post id and list position.
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "" + position, new Date(), 0, position, selectedReview, CircleNoteMsgEvent.CircleNoteSource.CircleDetails, circleDataType));
    }

    //登录消息
    public void onEventMainThread(LoginMsgEvent event) {
        // Only event type 999 shows the more button. Other login events are ignored here.
        if (event.type == 999) {
            bar_right.setVisibility(View.VISIBLE);// 登录的右侧才显示
        }
    }

    //返回前隐藏输入面板
    @Override
    public void onBackPressed() {
        // Closes any open input panel before the usual back handling runs.
        inputBox.hideInputPanels();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through three steps: hide the keyboard when the window's soft input
        // mode is state-visible, otherwise close the emoji panel if it is open, otherwise finish
        // the screen. The key is consumed each time, and other keys go to the base class.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                inputBox.hideKeyboard();
            } else {
                if (inputBox.isFacePanelVisible()) {
                    inputBox.hideFacePanel();
                } else {
                    finish();
                }
            }
            return true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard from the reply field whenever the screen pauses, so it does not
        // stay open over the next screen.
        Utils.hideSoftInputEditText(mContext, replyEditText);
        super.onPause();
    }
}
