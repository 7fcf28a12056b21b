/*
 * Turns an incoming Intent that carries a "source" extra into a new Intent for one of the app's
 * screens, and starts it from the given Context. routeChatIntent handles chat messages: it picks
 * the screen from the "MsgSource" extra and copies the matching id extra under the key that screen
 * is given. routeSourceIntent opens the public-account chat, the web page screen or the guide
 * screen. Both route through launchActivity. isAvailable reports whether LoginManager has a
 * logged-in user.
 */
package com.dorravex.OAConnect.manager.bll.navigation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.other.B_UltrasoundGuideActivity;

public class IntentRouter {

    /**
     * Acts only when source is "chat". An empty or other source, an unknown MsgSource, or a
     * missing id extra starts nothing. Example: MsgSource "NewGroupChat" with roomid "r1" opens
     * GroupChatActivity with chatRoomID "r1".
     */
    public static void routeChatIntent(Intent data_intent, Context mContext) {
        String source = data_intent.getStringExtra("source");
        if (!TextUtils.isEmpty(source)) {
            if (source.equals("chat")) {
                String MsgSource = data_intent.getStringExtra("MsgSource");
                // The Intent gets its target class only inside the branch that launches it, so an
                // unmatched case leaves it unused.
                Intent intent = new Intent();
                if (MsgSource.equals("NewChat")) {
                    if (data_intent.hasExtra("jid")) {
                        intent.setClass(mContext, ChatActivity.class);
                        intent.putExtra("toJid", data_intent.getStringExtra("jid"));
                        launchActivity(intent, mContext);
                    }
                } else if (MsgSource.equals("NewGroupChat")) {
                    if (data_intent.hasExtra("roomid")) {
                        intent.setClass(mContext, GroupChatActivity.class);
                        intent.putExtra("chatRoomID", data_intent.getStringExtra("roomid"));
                        launchActivity(intent, mContext);
                    }
                } else if (MsgSource.equals("NewPublicChat")) {
                    if (data_intent.hasExtra("publicid")) {
                        intent.setClass(mContext, PublicChatActivity.class);
                        intent.putExtra("accountId", data_intent.getStringExtra("publicid"));
                        launchActivity(intent, mContext);
                    }
                }
            }
        }
    }

    /**
     * Unlike routeChatIntent, these branches do not check hasExtra. accountId and url are copied
     * as getStringExtra returns them, which is null when absent.
     */
    public static void routeSourceIntent(Intent intentdata, Context mContext) {
        String source = intentdata.getStringExtra("source");
        if (!TextUtils.isEmpty(source)) {
            if (source.equals("PublicChat")) {
                Intent intent = new Intent(mContext, PublicChatActivity.class);
                intent.putExtra("accountId", intentdata.getStringExtra("accountId"));
                launchActivity(intent, mContext);
            } else if (source.equals("webview")) {
                String url = intentdata.getStringExtra("url");
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("from", 3);
                intent.putExtra("url", url);
                launchActivity(intent, mContext);
            } else if (source.equals("B")) {
                Intent intent = new Intent(mContext, B_UltrasoundGuideActivity.class);
                launchActivity(intent, mContext);
            }
        }
    }

    /**
     * Every routed Intent is started here unchanged, with no flags added.
     */
    private static void launchActivity(Intent intent, Context mContext) {
        mContext.startActivity(intent);
    }

    /**
     * Builds a LoginManager from the Context and returns its login state.
     */
    public static boolean isAvailable(Context mContext) {
        return LoginManager.create(mContext).isLoggedIn();
    }
}
