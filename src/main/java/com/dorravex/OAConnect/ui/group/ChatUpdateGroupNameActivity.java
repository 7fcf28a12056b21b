/*
 * Screen that lets the user rename a group chat and hands the chosen name back to the calling
 * screen. The starting name comes from the intent extras, then from the local chat-room store, and
 * finally from a placeholder. Confirming checks the trimmed name and, when it changed and a room
 * id exists, shows a progress dialog, starts a 20-second timeout task and posts the rename
 * request. The server reply or a matching broadcast dismisses the dialog and finishes with the new
 * name; the timeout handler dismisses the dialog and shows an error toast instead. The timeout
 * task and broadcast receiver live until onDestroy, which unregisters and cancels them.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

/***
 * Description:更新群组名称
 */
public class ChatUpdateGroupNameActivity extends BaseNetWorkActivity implements View.OnClickListener {
    private ImageView clearIcon;
    private EditText nameEditor;
    /**
     * Values copied from the launching intent and written back unchanged in finishWithResult, so
     * the caller gets its own action, room id and member list back; originalName stays empty when
     * no existing name was found.
     */
    String activityName, chatRoomAction, chatRoomId, originalName = "", toJidList;
    Intent returnIntent;
    Bundle extras;

    private UpdateNameReceiver receiver;
    private IntentFilter receiverFilter;
    MaterialDialog progressDialog;

    /**
     * Scales the update type's value into the message code the timeout handler checks, so the task
     * and the handler must both use this field.
     */
    int codeMultiplier = 20;
    /**
     * Runs on the main thread when the timeout task fires. It always dismisses the dialog but only
     * shows the error toast when the code equals update value times 20; for example, a value of 3
     * would give 60.
     */
    private Handler timeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            //超时。

            if (msg.what == (NxinChatMessageTypeEnum.update.getValue() * codeMultiplier)) {
                MyLogUtil.e(getString(R.string.chatRoom_updatename_error_toast));
                ToastUtil.showToastLong(R.string.chatRoom_updatename_error_toast);

            }
        }
    };
    /**
     * The one pending timeout task; null when none is running, so cancelTimeoutTask can skip the
     * pool.
     */
    PoolTask timerTask = null;
    /**
     * Cleared by cancelTimeoutTask while the task sleeps, which stops the timeout message from
     * being sent.
     */
    boolean timedOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.chat_update_group_name);
            initTitleBarBtn("修改群组名称", "确定");

            // The receiver is registered before the views exist, and onDestroy unregisters it.
            registerUpdateReceiver();

            initViews();

            initData();

            initListeners();
        } catch (Exception ext) {
            ext.printStackTrace();
        }

    }

    void initViews() {
        nameEditor = (EditText) findViewById(R.id.editor_bottom_line_Text);
        clearIcon = (ImageView) findViewById(R.id.editor_bottom_line_DelIcon);
        bar_left.setOnClickListener(this);
        bar_btn.setOnClickListener(this);

    }

    void initListeners() {
        // The text is filled in by initData before the watcher below is attached, so the watcher
        // never sees that first text and the clear icon's visibility is set here instead.
        if (nameEditor.getText().toString().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        }

        nameEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });

        clearIcon.setOnClickListener(this);
    }

    private void initData() {
        extras = getIntent().getExtras();
        if (extras != null) {
            activityName = extras.getString("Activity");
            chatRoomAction = extras.getString("ChatRoom_Action");
            chatRoomId = extras.getString("chatRoomID");
            toJidList = extras.getString("ChatRoom_toJIDList");

            String groupName = extras.getString("ChatRoom_Action_Update_Name");
            if (!TextUtils.isEmpty(groupName)){
                nameEditor.setText(groupName);
                originalName = groupName;
            }else {
                // No name in the extras, so the stored room topic is used. If no room is found,
                // the placeholder is shown but originalName stays empty, so confirming the
                // untouched placeholder still counts as a change and sends a request.
                ChatRoomModel chatRoomModel = ChatRoomDao.getInstance().getByRoomId(chatRoomId);
                if (chatRoomModel != null) {
                    nameEditor.setText(chatRoomModel.getroom_topic());
                    originalName = chatRoomModel.getroom_topic();
                } else {
                    nameEditor.setText("未命名群组");
                }
            }

            // Moves the cursor to the end of the prefilled name.
            nameEditor.setSelection(nameEditor.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                /******
                 * 隐藏键盘
                 */
                Utils.hideSoftInput(this);
                finish();
                break;
            case R.id.bar_btn:
                /******
                 * 隐藏键盘
                 */
                Utils.hideSoftInput(this);
                // Checks run in order on the trimmed text; for example, "  Team  " becomes "Team"
                // (4 characters) and passes the length limit of 10. An unchanged name skips the
                // network and returns at once.
                String groupName = nameEditor.getText().toString().trim();
                if (TextUtils.isEmpty(groupName)) {
                    ToastUtil.showToastLong("群名称不能为空");
                } else if (groupName.length() > 10){
                    ToastUtil.showToastLong("群名称不能超过10个字");
                } else if (Utils.isSymbol(groupName)||Utils.isContainEmojiCharacter(groupName)) {
                    ToastUtil.showToastLong("群名称不能包含特殊符号");
                } else if (!groupName.equals(originalName)){
                    updateGroupName(groupName);
                } else {
                    finishWithResult(groupName);
                }
                break;
            case R.id.editor_bottom_line_DelIcon:
                nameEditor.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * The character list here repeats part of the symbol check already done in onClick, so only
     * names that passed that check reach it.
     */
    private void updateGroupName(String chatRoomName) {
        try {
            /******
             * 检查特殊字符
             */
            if (chatRoomName.contains("!") || chatRoomName.contains("@") || chatRoomName.contains("#") || chatRoomName.contains("$")
                    || chatRoomName.contains("&") || chatRoomName.contains("*") || chatRoomName.contains(")") || chatRoomName.contains("(")
                    || chatRoomName.contains("~") || chatRoomName.contains("%")) {
                ToastUtil.showToastLong("群名称不允许特殊符号");
            } else {
                if (StringUtil.notEmpty(chatRoomId)) {
                    showProgressDialog(R.string.chatRoom_updatename_toast);
                    startTimeoutTask(NxinChatMessageTypeEnum.update);
                    // Dialog first, then the timeout, then the request, so every reply path has a
                    // dialog to dismiss and a task to cancel.
                    sendUpdateRequest();
                }else {
                    // Without a room id nothing is sent, and the editor's raw text is returned
                    // instead of the trimmed argument.
                    finishWithResult(nameEditor.getText().toString());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void finishWithResult(String chatRoomName) {
        returnIntent = new Intent();
        extras = new Bundle();
        // The caller reads these keys back, so their names must match the ones initData reads.
        extras.putString("ChatCreateGroupActivity", "ChatUpdateGroupNameActivity");
        extras.putString("ChatRoom_Action", chatRoomAction);
        extras.putString("ChatRoom_Action_Update_Name", chatRoomName);
        extras.putString("chatRoomID", chatRoomId);
        extras.putString("ChatRoom_toJIDList", toJidList);
        returnIntent.putExtras(extras);

        MyLogUtil.d("ChatUpdateGroupNameActivity-toChatRoom");
        // Result code 10204 is what the caller gets for every exit through this method, including
        // the back key with an empty name.
        setResult(10204, returnIntent);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Key code 4 is the back key. The screen returns an empty name through finishWithResult
        // and then hides the keyboard. The method returns false, so the key is not reported as
        // consumed.
        if (keyCode == 4) {
            finishWithResult("");
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        // Unregistering, dismissing and cancelling here keep the receiver, the dialog and the
        // pending timeout from outliving the activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        dismissProgressDialog();
        cancelTimeoutTask();
        super.onDestroy();
    }

    private void registerUpdateReceiver() {
        // 注册广播接收事件
        receiver = new UpdateNameReceiver();
        receiverFilter = new IntentFilter();
        // The filter is registered as built here, with no action added to it.
        registerReceiver(receiver, receiverFilter);
    }

    class UpdateNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ChatRoom_Action = intent.getStringExtra("ChatRoom_Action");
            MyLogUtil.d("=======chatRoomMember:" + ChatRoom_Action + "=======:");
            // Only a broadcast whose action matches the update type's name completes the rename.
            // Other broadcasts are only logged.
            if (ChatRoom_Action.equals(NxinChatMessageTypeEnum.update.getName())) {
                //更新群组名称。
                dismissProgressDialog();
                cancelTimeoutTask();
                try {
                    if (StringUtil.notEmpty(chatRoomId)) {
                        // The local topic is saved from the editor text, untrimmed, so the store
                        // matches what was sent.
                        ChatRoomDao.getInstance().updateTopic(chatRoomId,nameEditor.getText().toString());
                    }

                    MyLogUtil.d("ChatUpdateGroupNameActivity-ChatCreateGroupActivity_V2.instance.finish()");
                    // Closes the group detail screen through its static instance, if one exists,
                    // so it is rebuilt with the new name.
                    if (GroupDetailActivity.instance != null) {
                        GroupDetailActivity.instance.finish();
                    }

                    // Tells contact listeners that a room changed, carrying the new name.
                    Intent in = new Intent("com.nxin.yu.Contacts_Broadcast");
                    in.putExtra("com.oatong.v2.contacts", "room_change");
                    in.putExtra("ChatRoom_Name", nameEditor.getText().toString());
                    sendBroadcast(in);

                    finishWithResult(nameEditor.getText().toString());
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }
    }

    // HTTP传输专用
    private void sendUpdateRequest() {
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("roomId", chatRoomId);
        attrsObject.addProperty("topic", nameEditor.getText().toString());

        // Request code 1 is matched by case 1 in networkCallBack. The body sends the room id and
        // the untrimmed editor text as the topic.
        httpPost(1, getString(R.string.loading_public) + "uncancel",
                ResponseParser.buildRequest("040002", 1, attrsObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // A nonzero code is a failure: the dialog and timeout are cleared and the server's
                // message is shown, leaving the user on the screen to retry. On success the screen
                // finishes without cancelling the timeout here; onDestroy does that.
                if (message.response.code != 0) {
                    dismissProgressDialog();
                    cancelTimeoutTask();
                    ToastUtil.showToastShort(message.response.msg);
                }else {
                    finishWithResult(nameEditor.getText().toString());
                }
                break;
        }
    }
    /*********************************************************************************/
    /**
     * 发送延时执行方法
     */
    private synchronized void startTimeoutTask(final NxinChatMessageTypeEnum GroupEnum) {
        // The value is captured into a final local so the pool thread can build the same message
        // code the handler compares against.
        final int i = GroupEnum.getValue();

        timerTask = new PoolTask();
        timerTask.setTaskName("ChatUpdateGroupNameActivity_RunDownTimer");
        timerTask.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                try {
                    // The flag is set before the 20000 ms sleep, and only a later
                    // cancelTimeoutTask clears it. So a reply that arrives within the 20 seconds
                    // suppresses the timeout message even though the task is still running.
                    timedOut = true;
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (timedOut) {
                    timeoutHandler.sendEmptyMessage(i * codeMultiplier);
                }
            }
        });
        ThreadPools.getTaskPool().addTask(timerTask);
    }

    /**
     * 消除延时执行方法
     */
    private synchronized void cancelTimeoutTask() {
        // Both methods are synchronized so that starting and cancelling cannot interleave on
        // timerTask.
        if (timerTask != null) {
            timedOut = false;
            ThreadPools.getTaskPool().removeTask(timerTask);
            timerTask = null;
        }
    }

    /**
     * 显示ProgressDialog
     *
     * @param resid
     */
    private void showProgressDialog(int resid) {
        // The dialog is kept so the dismiss calls from the handler, receiver and callback can all
        // close it; showing it again replaces the stored reference.
        progressDialog = DialogHelper.showMessage(mContext, resid);
    }

    /**
     * 关闭ProgressDialog
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
