/*
 * Detail screen for a single appraisal, identified by the belongType, belongId and commentId
 * extras and shown as the only item of appraiseList in an AppraiseAdapter, with a bottom input box
 * for replies. Requests go out through httpPost and come back to networkCallBack by request code:
 * 1 loads the detail, 2 deletes, 3 praises and 4 sends a reply. Every action reads or changes item
 * 0, and each success is also posted on EventBus through postEvent. The keyboard state reported by
 * KeyboardListenLayout is kept for the adapter and for back handling.
 */
package com.dorravex.OAConnect.ui.appraise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.appraise.AppraiseAdapter;
import com.dorravex.OAConnect.manager.bll.appraise.AppraiseParser;
import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import com.dorravex.OAConnect.model.eventbus.domain.AppraiseMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.CommonInputBox;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评价详情：一条评价的全部点赞和回复，可点赞、回复和删除自己的评价。
 * Changes are posted as AppraiseMsgEvent with source AppraiseDetailsActivity, so the list screen
 * applies them too.
 */
public class AppraiseDetailsActivity extends BaseNetWorkActivity implements View.OnClickListener, AppraiseAdapter.AppraiseCallback {
    private KeyboardListenLayout keyboardLayout;
    private ListView listView;
    private CommonEmptyView emptyView;
    private CommonInputBox inputBox;
    private LinearLayout replyLayout;
    private EditText inputEditText;
    private View inputDivider;
    private Button sendButton;
    /**
     * Row views of the last praise or delete request, kept so networkCallBack can update the
     * checkbox or delete control when the reply arrives; a newer request replaces it.
     */
    private AppraiseAdapter.ViewHolder pendingHolder;

    private int belongType = -1;//1 服务，2 门店
    private String belongId;
    private String commentId;
    private AppraiseAdapter adapter;
    private List<AppraiseInfo> appraiseList = new ArrayList<>();
    /**
     * Last state reported by KeyboardListenLayout, -1 until the first report; -3 is the state in
     * which back hides the keyboard.
     */
    private int keyboardState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appraise_details);
        initTitleBar(getString(R.string.appraise_details_title), null);
        initViews();
        loadIntentData();
    }

    private void initViews() {
        keyboardLayout = (KeyboardListenLayout) findViewById(R.id.root);
        listView = (ListView) findViewById(R.id.lv_appraise_details);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        listView.setEmptyView(emptyView);
        LinearLayout inputBoxContainer = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        inputBox = new CommonInputBox(this);
        inputBoxContainer.addView(inputBox.getView());
        replyLayout = inputBox.getReplyLayout();
        inputEditText = inputBox.getEditText();
        inputDivider = inputBox.getDivider();
        sendButton = inputBox.getSendButton();
        sendButton.setText(getString(R.string.send_msg));
        inputEditText.setHint(getString(R.string.appraise_input_box_hinting));
        sendButton.setOnClickListener(this);

        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestDetail();
            }
        });
        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                keyboardState = state;
                // State -2 gives the divider its normal colour and -3 its focus colour; any other
                // state leaves the colour as it is but is still stored.
                if (state == -2) {
                    inputDivider.setBackgroundColor(getResources().getColor(R.color.edittext_normal));
                } else if (state == -3) {
                    inputDivider.setBackgroundColor(getResources().getColor(R.color.edittext_focus));
                }
            }
        });
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            belongType = intent.getIntExtra("belongType", -1);
            belongId = intent.getStringExtra("belongId");
            commentId = intent.getStringExtra("commentId");
        }
        // Without all three extras no adapter is set and nothing is requested.
        if (belongType == -1 || TextUtils.isEmpty(belongId) || TextUtils.isEmpty(commentId)) return;
        adapter = new AppraiseAdapter(this, belongType, belongId, inputBox, appraiseList);
        adapter.setCallback(this);
        listView.setAdapter(adapter);
        requestDetail();
    }

    private void requestDetail() {
        emptyView.showLoading();
        JsonObject attrs = new JsonObject();
        attrs.addProperty("belong", belongType);
        attrs.addProperty("belongId", belongId);
        attrs.addProperty("commentId", commentId);
        // showLoading puts the empty view into its loading state, which the reply to request code
        // 1 replaces with the list or an error.
        httpPost(1, "", ResponseParser.buildRequest("050003", 1, attrs, null));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_reply_review) {
            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                ToastUtil.showToastLong(R.string.chat_net_fail);
            } else if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                ToastUtil.showToastLong(getString(R.string.article_review_content_empty_warning));
            } else if (!appraiseList.isEmpty() && appraiseList.get(0).getClickReplyInfo() != null) {
                // The button stays disabled until networkCallBack case 4 re-enables it on success
                // or failure, so one reply cannot be sent twice.
                sendButton.setEnabled(false);
                AppraiseInfo appraiseInfo = appraiseList.get(0);
                JsonObject attrs = new JsonObject();
                attrs.addProperty("belong", belongType);
                attrs.addProperty("belongId", belongId);
                attrs.addProperty("commentId", appraiseInfo.getCommentId());
                attrs.addProperty("replyId", appraiseInfo.getClickReplyInfo().getReplyId());
                attrs.addProperty("toId", appraiseInfo.getClickReplyInfo().getToId());
                attrs.addProperty("content", inputEditText.getText().toString().trim());
                httpPost(4, "", ResponseParser.buildRequest("050006", 1, attrs, null));
            }
        }
    }

    @Override
    public void onPraiseRequest(AppraiseAdapter.ViewHolder holder, int position) {
        pendingHolder = holder;
        JsonObject attrs = new JsonObject();
        attrs.addProperty("belong", belongType);
        attrs.addProperty("belongId", belongId);
        // appraiseList holds at most one item, so the only valid position is 0.
        attrs.addProperty("commentId", appraiseList.get(position).getCommentId());
        httpPost(3, "", ResponseParser.buildRequest("050005", 1, attrs, null));
    }

    @Override
    public void onDeletePraise(AppraiseAdapter.ViewHolder holder, int position) {
        pendingHolder = holder;
        JsonObject attrs = new JsonObject();
        attrs.addProperty("commentId", appraiseList.get(position).getCommentId());
        // Delete shows a progress message, unlike praise and reply, which post with an empty one.
        httpPost(2, getString(R.string.progress_shanchu), ResponseParser.buildRequest("050002", 1, attrs, null));
    }

    @Override
    public void onReplyAction(int position) {
    }

    /**
     * Lets the adapter see the last keyboard state.
     */
    @Override
    public int getInputState() {
        return keyboardState;
    }

    @Override
    public EditText getEditText() {
        return inputEditText;
    }

    @Override
    public CommonInputBox getReviewInputBox() {
        return inputBox;
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1://详情
                if (message.response.code == 0) {
                    AppraiseInfo appraiseInfo = AppraiseParser.getInstance().parseDetail(message.response.domains.toString());
                    // This is set before the list is filled: if the server returns no detail, the
                    // list stays empty and the empty view reads as deleted instead of loading.
                    emptyView.setEmptyText(getString(R.string.appraise_details_deleted));
                    appraiseList.clear();
                    if (appraiseInfo != null) {
                        // The temp totals are reset to the server totals on each load, e.g.
                        // zanTotal 4 sets tempZanTotal back to 4 and drops any local count.
                        appraiseInfo.setTempZanTotal(appraiseInfo.getZanTotal());
                        appraiseInfo.setTempCommentTotal(appraiseInfo.getCommentTotal());
                        appraiseList.add(appraiseInfo);
                    }
                    adapter.updateList(appraiseList);
                } else {
                    ToastUtil.showToastLong(message.response.msg);
                    emptyView.showError();
                }
                break;
            case 2://删除
                if (message.response.code == 0) {
                    // The event is posted before finish, while appraiseList still holds the
                    // deleted item that postEvent reads.
                    postEvent(3, "", "", null);
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                    // Re-enables the delete control so the user can try again.
                    pendingHolder.getDeleteLayout().setEnabled(true);
                }
                break;
            case 3://点赞
                if (message.response.code == 0) {
                    // Index 0 is the screen's only item, and disabling the checkbox keeps a second
                    // praise from being sent.
                    adapter.addPraise(0);
                    pendingHolder.getPraiseCheckBox().setEnabled(false);
                    postEvent(0, "", "", AppraiseMsgEvent.AppraiseDataType.Praise);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                    // On failure the checkbox is unticked and re-enabled so it matches the
                    // unchanged state.
                    pendingHolder.getPraiseCheckBox().setChecked(false);
                    pendingHolder.getPraiseCheckBox().setEnabled(true);
                }
                break;
            case 4://回复
                if (message.response.code == 0) {
                    String replyId = "";
                    // The new reply's id comes from the response attrs; if it is absent, the reply
                    // is added and posted with "".
                    JsonObject object = message.response.attrs;
                    if (object != null && object.has("replyId")) {
                        replyId = object.get("replyId").getAsString();
                    }
                    // The text is read before the box is cleared on the next line; swapping them
                    // would add an empty reply.
                    String replyContent = inputEditText.getText().toString().trim();
                    inputEditText.setText("");
                    inputBox.hideKeyboard();
                    inputBox.hideFacePanel();
                    replyLayout.setVisibility(View.GONE);
                    adapter.addReview(0, replyId, replyContent);
                    postEvent(0, replyId, replyContent, AppraiseMsgEvent.AppraiseDataType.Comment);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                sendButton.setEnabled(true);
                break;
        }
    }

    /**
     * 通知评价列表和服务页：type 3 删除，type 0 点赞或回复
     */
    private void postEvent(int type, String replyId, String replyContent, AppraiseMsgEvent.AppraiseDataType dataType) {
        // Reads appraiseList item 0, which must be present when this runs.
        AppraiseInfo appraiseInfo = appraiseList.get(0);
        // belongType 1 maps to Service; every other value, e.g. 2 for a shop or -1, maps to Shop.
        AppraiseMsgEvent.AppraiseType appraiseType = belongType == 1 ? AppraiseMsgEvent.AppraiseType.Service : AppraiseMsgEvent.AppraiseType.Shop;
        if (type == 3) {
            // A delete event carries only the item, and its reply fields are empty.
            EventBus.getDefault().post(new AppraiseMsgEvent(appraiseInfo.getCommentId(), "", new Date(), 3, appraiseInfo,
                    appraiseType, AppraiseMsgEvent.AppraiseNoteSource.AppraiseDetailsActivity));
        } else {
            // Praise and reply events share this form: for a praise, replyId and content are ""
            // and dataType tells the listener which one it is, while clickReplyInfo names who was
            // replied to.
            EventBus.getDefault().post(new AppraiseMsgEvent(appraiseInfo.getCommentId(), "", new Date(), 0, replyId, replyContent,
                    appraiseInfo.getClickReplyInfo(), appraiseInfo, appraiseType, AppraiseMsgEvent.AppraiseNoteSource.AppraiseDetailsActivity, dataType));
        }
    }

    @Override
    public void onBackPressed() {
        // With the reply panel open, back closes the keyboard first, then the face panel, and only
        // the next press leaves the screen.
        if (replyLayout.getVisibility() == View.VISIBLE) {
            if (keyboardState == -3) {
                inputBox.hideKeyboard();
                return;
            } else if (inputBox.isFacePanelVisible()) {
                inputBox.hideFacePanel();
                return;
            }
        }
        finish();
    }
}
