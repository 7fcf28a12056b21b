/*
 * Shows a group's introduction and lets the group host edit and save it. onCreate runs initViews,
 * readIntent, initListeners and loadData in that order, because loadData fills views from intent
 * values and its setText calls must reach the counter watcher. editMode is the state shared by
 * loadData, onClick and the back handlers: 1 shows the text read-only and 2 lets the host edit it.
 * The host's name and portrait come from the local member table, or from a member request (code 3)
 * when missing. Saving sends request code 2 and returns the new text to the caller with result
 * code 10207.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.ChatRoomManager;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.ChatRoomMemberDao;
import com.dorravex.OAConnect.manager.json.ChatRoomMemberParser;
import com.dorravex.OAConnect.manager.json.ChatRoomParser;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 群介绍界面
 */

public class GroupIntroductionActivity extends BaseNetWorkActivity implements View.OnClickListener {
    // 群主介绍
    private RelativeLayout introductionLayout;

    // 群介绍以及修改时间
    private RelativeLayout groupDescLayout;

    // 编辑提示文字
    private TextView rulesView;

    // 群介绍
    private EditText introductionEdit;

    // 群主头像
    private ImageView hostPortraitView;

    // 群介绍修改时间
    private TextView updateTimeView;

    // 群主姓名
    private TextView hostNameView;

    // 字数
    private TextView wordsNumberView;

    // 群介绍
    private String introduction;

    // 群介绍修改时间
    private String updateTime;

    // 群主jid
    private String hostJid;

    // 房间号
    private String roomId;

    // 新的群介绍
    private String newIntroduction;

    // 是否是群主
    private boolean isHost;

    // 最大字数限制
    private int maxLength = 500;

    // 编辑群介绍模式，1:查看，2:编辑
    private int editMode = 1;

    /**
     * Blocking dialog shown only while the member request runs; dismissProgress clears it after
     * the response or in onDestroy.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_introduction);
        initViews();
        readIntent();
        initListeners();
        loadData();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The right title button starts out as the edit button; loadData relabels it or hides it
        // depending on role and content.
        initTitleBarBtn(getString(R.string.group_introduction), "编辑");
        introductionLayout = (RelativeLayout) findViewById(R.id.rl_introduction);
        rulesView = (TextView) findViewById(R.id.group_introduction_rules);
        introductionEdit = (EditText) findViewById(R.id.edit_group_introduction);
        hostPortraitView = (ImageView) findViewById(R.id.group_lord_portrait);
        updateTimeView = (TextView) findViewById(R.id.desc_updatetime);
        hostNameView = (TextView) findViewById(R.id.host_name);
        wordsNumberView = (TextView) findViewById(R.id.tv_words_number);
        groupDescLayout = (RelativeLayout) findViewById(R.id.rl_group_desc);
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        // Only the host can use this button, since loadData hides it for other members.
        bar_btn.setOnClickListener(this);
        groupDescLayout.setOnClickListener(this);
        introductionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter counts raw characters, spaces included, and is not capped: 520
                // characters shows 520/500, and the limit is enforced only when saving.
                int length = s.length();
                wordsNumberView.setText(length + "/" + maxLength);
            }
        });
    }

    /**
     * 解析传入的intent
     */
    private void readIntent() {
        // A missing "isHost" extra counts as not host; missing strings stay null, which loadData
        // treats as an empty introduction.
        Intent in = getIntent();

        isHost = in.getBooleanExtra("isHost", false);
        introduction = in.getStringExtra("chatroom_introduction");
        updateTime = in.getStringExtra("chatroom_introduction_updatetime");
        hostJid = in.getStringExtra("chatroom_hostjid");
        roomId = in.getStringExtra("chatRoomID");
        MyLogUtil.i(initTag() + "--group_host:" + hostJid + "--roomID:" + roomId);
    }

    /**
     * 填充界面数据
     */
    private void loadData() {
        // 填充标题栏右按钮和群主信息
        if (isHost) {
            // A host with no introduction goes straight to mode 2 with the counter shown, so the
            // first tap on the title button saves instead of entering editing.
            if (TextUtils.isEmpty(introduction)) {
                editMode = 2;
                bar_btn.setText("完成");
                introductionLayout.setVisibility(View.GONE);
                rulesView.setVisibility(View.GONE);
                wordsNumberView.setVisibility(View.VISIBLE);
            } else {
                editMode = 1;
                bar_btn.setText("编辑");
                introductionEdit.setText(introduction.trim());
                setEditable(false);
                wordsNumberView.setVisibility(View.GONE);
            }
        } else {
            // Other members only read. With no introduction they see a default placeholder text,
            // which is never saved because their title button is hidden.
            if (TextUtils.isEmpty(introduction)) {
                introductionEdit.setText(R.string.chat_group_desc);
            } else {
                introductionEdit.setText(introduction.trim());
            }
            editMode = 1;
            bar_btn.setVisibility(View.GONE);
            setEditable(false);
            wordsNumberView.setVisibility(View.GONE);
        }
        // 设置上次更新信息
        updateTimeView.setText(DateUtil.formatDateToHHMM(updateTime));
        // The host is looked up by jid among the locally stored members first; only a miss sends a
        // network request, whose response fills the table and then calls showHost.
        ChatRoomMemberModel memberModel = ChatRoomMemberDao.getInstance().getMember(hostJid);
        if (memberModel == null) {
            requestMemberInfo();
        } else {
            String name = memberModel.getmember_name();
            String icon = memberModel.getmember_headico();
            showHost(name, icon);
        }
    }

    /**
     * Turning focus off keeps the field from taking input; turning it on also requests focus, so
     * the cursor is in the field when the keyboard opens.
     */
    private void setEditable(boolean isEnable) {
        if (isEnable) {
            introductionEdit.setFocusableInTouchMode(true);
            introductionEdit.setFocusable(true);
            introductionEdit.requestFocus();
        } else {
            introductionEdit.setFocusable(false);
            introductionEdit.setFocusableInTouchMode(false);
        }
    }

    private void showHost(String name, String icon) {
        hostNameView.setText(name);
        // The portrait is loaded at 50dp square converted to pixels, with the default user
        // drawable passed along with the icon.
        GlideUtils.loadImage(icon, R.drawable.contacts_user_default, Utils.dip2px(mContext, 50), Utils.dip2px(mContext, 50), hostPortraitView);
    }

    /**
     * 群成员列表获取
     */
    private void requestMemberInfo() {
        // Without a network the host area stays empty and only a toast explains why.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtil.showToastShort(getString(R.string.error_network));
        } else {
            showProgress(R.string.progress_load);
            JsonObject attrsObject = new JsonObject();
            attrsObject.addProperty("roomId", roomId);
            attrsObject.addProperty("memberVersion", "");
            // Handled as request code 3 in networkCallBack, whose "add" list replaces the stored
            // members of this room.
            httpPost(3, "", ResponseParser.buildRequest("040001", 1, attrsObject, null));
        }
    }

    private void showProgress(int resource) {
        progressDialog = DialogHelper.showMessage(mContext, resource);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                // Only a host with an existing introduction can be in mode 1 with this button
                // visible, because loadData starts other hosts in mode 2 and hides the button from
                // non-hosts. So introduction is non-null here and the cursor can be placed at its
                // end.
                if (editMode == 1) {
                    bar_btn.setText("完成");
                    introductionLayout.setVisibility(View.GONE);
                    rulesView.setVisibility(View.GONE);
                    introductionEdit.setText(introduction);
                    introductionEdit.setSelection(introduction.length());
                    wordsNumberView.setVisibility(View.VISIBLE);
                    setEditable(true);
                    editMode = 2;
                    Utils.showSoftInput(mContext, introductionEdit);
                } else {
                    // The trimmed text is compared with the stored one. Unchanged text closes the
                    // screen without a request; clearing a non-empty introduction asks for
                    // confirmation first; more than 500 characters is refused; anything else is
                    // sent. For example, 501 characters only shows a toast and stays in edit mode.
                    newIntroduction = introductionEdit.getText().toString().trim();
                    if (newIntroduction.equals(introduction)) {
                        Utils.hideSoftInputEditText(mContext, introductionEdit);
                        finish();
                    } else if (!TextUtils.isEmpty(introduction) && newIntroduction.trim().isEmpty()) {
                        DialogHelper.showChoice(mContext, "确定清空群介绍内容", R.string.chat_clear,
                                R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        updateDescription("");
                                    }
                                });
                    } else if (newIntroduction.length() > maxLength) {
                        ToastUtil.showToastShort("字数超出限制");
                    } else {
                        updateDescription(newIntroduction);
                    }
                }
                break;
            case R.id.rl_group_desc:
                // Tapping the introduction area opens the keyboard for the field in either mode.
                Utils.showSoftInput(mContext, introductionEdit);
                break;
            default:
                break;
        }
    }

    /**
     * 更新群介绍（网络请求）
     */
    public void updateDescription(String description) {
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("roomId", roomId);
        attrsObject.addProperty("description", description);
        httpPost(2, getString(R.string.loading_public), ResponseParser.buildRequest("040002", 1, attrsObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 2:
                // On success the local room record and the caller both receive the new text, the
                // caller through result code 10207 with a "chatroom_desc" extra, and the screen
                // closes. On failure the server message is shown and editing continues.
                if (message.response.code == 0) {
                    if (TextUtils.isEmpty(newIntroduction)) {
                        ToastUtil.showToastShort("已清空群介绍");
                    } else {
                        ToastUtil.showToastShort(getString(R.string.group_introduction_success));
                    }
                    introduction = newIntroduction;
                    ChatRoomManager.getInstance().updateRoomDesc(roomId, introduction);
                    Intent intent = new Intent();
                    intent.putExtra("chatroom_desc", introduction);
                    setResult(10207, intent);
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 3:
                if (message.response.code == 0) {
                    // The member response carries the room's added members and the room record.
                    // Both are stored before the host is looked up again, and if the host is still
                    // missing the host area stays empty.
                    JsonObject memberObj = message.response.domains.getAsJsonObject("member");
                    JsonObject roomObject = message.response.domains.getAsJsonObject("room");
                    List<ChatRoomMemberModel> addList = ChatRoomMemberParser.getInstance().parse(memberObj.getAsJsonArray("add"), roomId);
                    List<String> delList = new ArrayList<String>();
                    ChatRoomMemberDao.getInstance().replaceMembers(addList, roomId);
                    ChatRoomModel chatRoomModel = ChatRoomParser.getInstance().parse(roomObject, null);
                    ChatRoomDao.getInstance().save(chatRoomModel);
                    ChatRoomMemberModel memberModel = ChatRoomMemberDao.getInstance().getMember(hostJid);
                    if (memberModel != null) {
                        String name = memberModel.getmember_name();
                        String icon = memberModel.getmember_headico();
                        showHost(name, icon);
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Runs for success and failure alike, so the blocking dialog never outlives the
                // request.
                dismissProgress();
                break;
        }
    }

    /**
     * Clearing the reference after dismissing makes later calls, such as the one in onDestroy, do
     * nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, leaving needs confirmation so unsaved text is not dropped silently; in
        // view mode the screen just closes.
        if (editMode == 2) {
            showQuitConfirm(getString(R.string.quit_edit_group_introduction));
        } else if (editMode == 1) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode is consumed here by returning true, so only the confirmation dialog
        // runs; in view mode the screen finishes and the key still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode == 2) {
            showQuitConfirm(getString(R.string.quit_edit_group_introduction));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && editMode == 1) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The callback closes the screen without saving the edited text.
     */
    private void showQuitConfirm(String content) {
        DialogHelper.showChoice(mContext, content, R.string.confirm,
                R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        finish();
                    }
                });
    }
}
