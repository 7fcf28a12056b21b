/*
 * Runs when a chat notification is tapped: it shows an empty layout, picks where to go, then
 * finishes at once. If a stored login config exists with an empty JID, it routes to LoginActivity
 * marked as coming from a notification. Otherwise it posts a chat list update and opens
 * MainActivity. It copies the notification's Source and the matching ID extra (jid, roomid or
 * publicid) into the new intent, along with source "chat".
 */
package com.dorravex.OAConnect.ui.notify;

import android.content.Intent;
import android.os.Bundle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.StringUtil;

public class ChatNotifationIntermediate extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_null);

        LoginConfig loginconfig = LoginConfigStore.load();
        // One of the branches below fills this intent. A null config falls to the MainActivity
        // branch, so only a stored config with an empty JID leads to login.
        Intent intent = new Intent();
        // 未登录跳到登录页面
        if (loginconfig != null && loginconfig.getJID().equals("")) {
            intent.setClass(mContext, LoginActivity.class);
            intent.putExtra("from", "notifation");
        } else {
            EventIMManager.postChatMessageListUpdate();
            Intent data_intent = getIntent();
            // Without a non-empty Source, the intent to MainActivity carries no chat extras. The
            // extra names read here are the ones NotificationHelper.sendChatNotification writes.
            if (data_intent.hasExtra("Source")
                    && StringUtil.notEmpty(data_intent.getStringExtra("Source"))) {
                String MsgSource = data_intent.getStringExtra("Source");
                intent.putExtra("MsgSource", MsgSource);

                if (MsgSource.equals("NewChat")) {// 单聊
                    if (data_intent.hasExtra("jid")) {
                        intent.putExtra("jid",
                                data_intent.getStringExtra("jid"));
                    }
                    intent.putExtra("source", "chat");
                } else if (MsgSource.equals("NewGroupChat")) { // 群聊
                    if (data_intent.hasExtra("roomid")) {
                        intent.putExtra("roomid",
                                data_intent.getStringExtra("roomid"));
                    }
                    intent.putExtra("source", "chat");
                } else if (MsgSource.equals("NewPublicChat")) { // 公众号
                    if (data_intent.hasExtra("publicid")) {
                        intent.putExtra("publicid",
                                data_intent.getStringExtra("publicid"));
                    }
                    intent.putExtra("source", "chat");
                }
            }
            intent.setClass(mContext, MainActivity.class);
        }

        startActivity(intent);
        // Finishing keeps this pass-through screen out of the back stack.
        finish();
    }
}
