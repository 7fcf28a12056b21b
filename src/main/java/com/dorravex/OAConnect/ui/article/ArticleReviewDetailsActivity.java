/*
 * Shows one comment, fetched by the "id" extra, and lets the user praise it, withdraw the praise,
 * delete it and reply to it. Each action posts a request built by ResponseParser.buildRequest with
 * an operation code and commentId, tagged with request codes 1 to 5. networkCallBack routes each
 * response by that code back into ReviewListAdapter, which renders the comment and supplies the
 * reply target. CommonInputBox provides the bottom editor, and its widgets are shared with the
 * adapter through getReplyNameBox and getEditText.
 */
package com.dorravex.OAConnect.ui.article;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.comment.PraiseInfo;
import com.dorravex.OAConnect.model.comment.ReplyInfo;
import com.dorravex.OAConnect.model.comment.ReviewInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonInputBox;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.ReviewListAdapter;
import com.google.gson.JsonObject;

/**
 * 文章评论
 */
public class ArticleReviewDetailsActivity extends BaseNetWorkActivity implements ReviewListAdapter.ReviewActionListener {
    private KeyboardListenLayout keyboardLayout;
    private ScrollView scrollView;
    private LinearLayout reviewDetailsLayout;
    private LinearLayout bottomInputBox;
    private CommonInputBox inputBox;
    private LinearLayout replyNameBox;
    private EditText editText;
    private View editBottomLine;
    private Button replyReviewButton;

    /**
     * Read from the "id" extra; every request sends it, and when it is empty no detail is
     * requested.
     */
    private String commentId;
    private ReviewListAdapter reviewListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_review_details);
        initTitleBar(getResources().getString(R.string.article_review_details), null);
        // Must run before setupListeners, which uses the button, the editor views and the adapter
        // created here.
        bindViews();
        setupListeners();
        loadCommentFromIntent();
    }

    private void loadCommentFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            commentId = intent.getStringExtra("id");
            if (!TextUtils.isEmpty(commentId)) {
                requestReviewDetail();
            }
        }
    }

    @Override
    public void onBackPressed() {
        inputBox.hideKeyboard();
        inputBox.hideFacePanel();
        super.onBackPressed();
    }

    private void bindViews() {
        keyboardLayout = (KeyboardListenLayout) findViewById(R.id.root);
        scrollView = (ScrollView) findViewById(R.id.sv_article_review_details);
        reviewDetailsLayout = (LinearLayout) findViewById(R.id.ll_review_details);
        bottomInputBox = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        // The input box's view goes into the bottom container, and the reply widgets used below
        // are taken from it.
        inputBox = new CommonInputBox(this);
        bottomInputBox.addView(inputBox.createView());
        replyNameBox = inputBox.getReplyNameBox();
        editText = inputBox.getEditText();
        editBottomLine = inputBox.getEditBottomLine();
        replyReviewButton = inputBox.getReplyReviewButton();
        reviewListAdapter = new ReviewListAdapter(this, inputBox);
        reviewDetailsLayout.addView(reviewListAdapter.getRootView());
    }

    private void setupListeners() {
        reviewListAdapter.setReviewActionListener(this);
        replyReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        // Stays disabled until the response for request code 5 re-enables it,
                        // which blocks double sends.
                        replyReviewButton.setEnabled(false);
                        sendReply(editText.getText().toString(), reviewListAdapter
                                .getReplyTarget());
                    } else {
                        ToastUtil.showToastLong(getString(R.string.article_review_content_empty_warning));
                    }
                } else {
                    ToastUtil.showToastLong(getString(R.string.error_network));
                }
            }
        });

        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // The two handled states switch the editor underline between the normal and focus
                // colours; the focus state also scrolls to the bottom.
                if (state == -2) {
                    editBottomLine.setBackgroundColor(getResources().getColor(R.color.edittext_normal));
                } else if (state == -3) {
                    editBottomLine.setBackgroundColor(getResources().getColor(R.color.edittext_focus));
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });
    }

    @Override
    public LinearLayout getReplyNameBox() {
        return replyNameBox;
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    private void requestReviewDetail() {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("commentId", commentId);
        // Request code 1 routes the response to case 1 in networkCallBack.
        httpPost(1, "uncancel" + getString(R.string.con_loading), ResponseParser.buildRequest("015006",
                1, dObject, null));
    }

    @Override
    public void praiseReview() {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("commentId", commentId);
        // The title is read from the adapter's article info, which comes from the detail response.
        dObject.addProperty("articleTitle", reviewListAdapter.getArticleInfo().getTitle());
        httpPost(2, "", ResponseParser.buildRequest("015003",
                1, dObject, null));
    }

    @Override
    public void cancelPraise() {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("commentId", commentId);
        httpPost(3, "", ResponseParser.buildRequest("015005",
                1, dObject, null));
    }

    @Override
    public void deleteReview() {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("commentId", commentId);
        // The same request is built twice, once for the log and once for sending.
        MyLogUtil.i(ResponseParser.buildRequest("015004",
                1, dObject, null).toString());
        httpPost(4, "", ResponseParser.buildRequest("015004",
                1, dObject, null));
    }

    public void sendReply(String replyContent, ReplyInfo info) {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("commentId", commentId);
        dObject.addProperty("replyContent", replyContent);
        dObject.addProperty("articleTitle", reviewListAdapter.getArticleInfo().getTitle());
        // A target without a parent archive id sends empty parent fields. Otherwise the target's
        // own archive id and id become parentArchiveId and parentReplyId.
        if (TextUtils.isEmpty(info.getParentArchiveId())) {
            dObject.addProperty("parentArchiveId", "");
            dObject.addProperty("parentReplyId", "");
        } else {
            dObject.addProperty("parentArchiveId", info.getArchiveId());
            dObject.addProperty("parentReplyId", info.getId());
        }
        MyLogUtil.i(ResponseParser.buildRequest("015002",
                1, dObject, null).toString());
        httpPost(5, "", ResponseParser.buildRequest("015002",
                1, dObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Each case matches the request code passed to httpPost: 1 detail, 2 praise, 3 withdraw
        // praise, 4 delete, 5 reply.
        switch (message.requestCode) {
            case 1: {
                // 评论信息
                if (message.response.code == 0) {
                    // Detail responses are read from domains, while praise and reply responses are
                    // read from attrs.
                    ReviewInfo reviewInfo = JsonUtils.parserJSONObject(message.response.domains.toString(), ReviewInfo.class);
                    reviewListAdapter.setReviewInfo(reviewInfo);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
            }
            break;
            case 2: {
                // 点赞
                if (message.response.code == 0) {
                    PraiseInfo info = JsonUtils.parserJSONObject(message.response.attrs.toString(), PraiseInfo.class);
                    reviewListAdapter.addPraise(info);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
            }
            break;
            case 3: {
                if (message.response.code == 0) {
                    reviewListAdapter.removePraise();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
            }
            break;
            case 4: {
                if (message.response.code == 0) {
                    // A successful delete closes the screen; a failed one shows no message.
                    finish();
                }
            }
            break;
            case 5: {
                // 回复评论
                if (message.response.code == 0) {
                    ReplyInfo info = JsonUtils.parserJSONObject(message.response.attrs.toString(), ReplyInfo.class);
                    reviewListAdapter.addReply(info);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Re-enabled whether the reply succeeded or not, undoing the disable in the click
                // handler.
                replyReviewButton.setEnabled(true);
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and does one step per press: hide the keyboard when the soft
        // input state is visible, else hide the face panel, else finish. Other keys go to the
        // superclass.
        boolean isHandled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (layoutParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                inputBox.hideKeyboard();
            } else if (inputBox.isFacePanelVisible()) {
                inputBox.hideFacePanel();
            } else {
                finish();
            }
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
