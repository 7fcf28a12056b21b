/*
 * Reacts to page lifecycle events by closing the host activity, which must be an Activity. Start
 * opens the QR capture screen first. Finish and error set the "IsOnlineWebZNT" flag to true or
 * false and post a LoginMsgEvent so subscribers pick up the change.
 */
package com.dorravex.OAConnect.webbrowse.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.qrcode.activity.CaptureActivity;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.webbrowse.callback.PageLifecycle;

import de.greenrobot.event.EventBus;

public class ZntSessionCallback implements PageLifecycle {
	Context context;

	public static ZntSessionCallback create(Context mctx) {
		return new ZntSessionCallback(mctx);
	}

	public ZntSessionCallback(Context mctx) {
		context = mctx;
	}

	@Override
	public void onPageStart() {
        // The capture screen is started before this activity finishes, so it takes its place.
        Intent intent = new Intent(context, CaptureActivity.class);
        context.startActivity(intent);
        ((Activity)context).finish();
	}

	@Override
	public void onPageFinish() {
        ShareUtilUser.setBoolean("IsOnlineWebZNT", true);
        EventBus.getDefault().post(new LoginMsgEvent(LoginMsgEvent.webLoginState));
        ((Activity)context).finish();
	}
	
	@Override
	public void onPageError(){
        ShareUtilUser.setBoolean("IsOnlineWebZNT", false);
        EventBus.getDefault().post(new LoginMsgEvent(LoginMsgEvent.webLoginState));
        ((Activity)context).finish();
	}
}
