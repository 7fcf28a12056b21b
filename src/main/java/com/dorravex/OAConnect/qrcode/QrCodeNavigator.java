/*
 * Sends the user from a scanned code to the matching screen: a public account detail page, a web
 * page, a contact card or the user's own profile. The shared instance is created on first request.
 * Every openXxxAndFinish method, and openWebView when it starts a new screen, casts the context to
 * Activity and finishes it after starting the target, so the context passed in must be an
 * Activity.
 */
package com.dorravex.OAConnect.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorravex.OAConnect.data.OrcUrlInterfaceEnum;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;

public class QrCodeNavigator {

    static QrCodeNavigator instance;

    /**
     * Creates the instance lazily on first use and hands back that same object afterwards.
     */
    public static QrCodeNavigator getInstance() {
        if (instance == null) {
            instance = new QrCodeNavigator();
        }
        return instance;
    }

    /**
     * The result is true unless the public URL marker is found after the first character; a URL
     * that starts with the marker therefore counts as not public, just like one that lacks it.
     */
    public boolean isNotPublicUrl(String strURL) {
        return (strURL.indexOf(OrcUrlInterfaceEnum.publicURL.getURLType()) > 0) ? false : true;
    }

    public void openPublicAccountAndFinish(Context mContext, String id) {
        // Both branches build the same intent, so the detail screen opens with accountId and the
        // from tag whether or not the account is stored locally.
        if (PublicAccountDao.getInstance().existsByAccountId(id)) {
            Bundle extras = new Bundle();
            extras.putString("accountId", id);
            extras.putString("from", "二维码");
            Intent intent = new Intent(mContext, PublicAccountDetailActivity.class);
            intent.putExtras(extras);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        } else {

            Bundle extras = new Bundle();
            extras.putString("accountId", id);
            extras.putString("from", "二维码");
            Intent intent = new Intent(mContext, PublicAccountDetailActivity.class);
            intent.putExtras(extras);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        }
    }

    public void openPublicAccount(Context mContext, String id) {
        // Same routing as openPublicAccountAndFinish, but without the from extra and without
        // finishing the caller.
        if (PublicAccountDao.getInstance().existsByAccountId(id)) {
            Bundle extras = new Bundle();
            extras.putString("accountId", id);
            Intent intent = new Intent(mContext, PublicAccountDetailActivity.class);
            intent.putExtras(extras);
            mContext.startActivity(intent);

        } else {
            Bundle extras = new Bundle();
            extras.putString("accountId", id);
            Intent intent = new Intent(mContext, PublicAccountDetailActivity.class);
            intent.putExtras(extras);
            mContext.startActivity(intent);
        }
    }

    public void openWebView(Context mContext, String title, String url, int type) {
        // Inside a WebViewActivity, the existing page just loads the url and title and type are
        // unused; otherwise a new WebViewActivity gets title, url and type as "from", and the
        // caller is finished.
        if (mContext instanceof WebViewActivity) {
            ((WebViewActivity)mContext).loadUrl(url);
        } else {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            Bundle extras = new Bundle();
            extras.putString("title", title);
            extras.putString("url", url);
            extras.putInt("from", type);
            intent.putExtras(extras);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        }
    }


    public void openContactAndFinish(Context mContext, String id) {
        // An id equal to the logged-in user's archive id opens the user's own profile with no
        // extras; any other id opens the contact card with archiveId. The id must be non-null,
        // since equals is called on it.
        LoginConfig config = LoginConfigStore.load();
        if (id.equals(config.getArchiveId())) {
            Intent in = new Intent(mContext, Me_UserInfo_V2.class);
            mContext.startActivity(in);
            ((Activity) mContext).finish();
        } else {
            Bundle extras = new Bundle();
            extras.putString("archiveId", id);
            Intent intent = new Intent(mContext, ContactInfoActivity.class);
            intent.putExtras(extras);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        }
    }

    public void openContact(Context mContext, String id) {
        // Same choice as openContactAndFinish, but the calling screen stays open, so the context
        // only needs to be able to start activities.
        LoginConfig config = LoginConfigStore.load();
        if (id.equals(config.getArchiveId())) {
            Intent in = new Intent(mContext, Me_UserInfo_V2.class);
            mContext.startActivity(in);
        } else {
            Bundle extras = new Bundle();
            extras.putString("archiveId", id);
            Intent intent = new Intent(mContext, ContactInfoActivity.class);
            intent.putExtras(extras);
            mContext.startActivity(intent);
        }
    }
}
