/*
 * Ends a web login: onCancel only closes the host activity. onConfirm shows an optional message,
 * stores the web session as offline, posts a LoginMsgEvent, logs out and closes. The Context must
 * be an Activity. canRunWithoutLogin checks a JS command name against a fixed list.
 */
package com.dorravex.OAConnect.webbrowse.callbacks;

import android.app.Activity;
import android.content.Context;

import com.dorravex.OAConnect.manager.bll.LogoutManager;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.webbrowse.JSFunctionEnum;
import com.dorravex.OAConnect.webbrowse.callback.ActionCallback;

import de.greenrobot.event.EventBus;

public class LoginFailCallback implements ActionCallback {
	Context context;

	public static LoginFailCallback create(Context mctx) {
		return new LoginFailCallback(mctx);
	}

	public LoginFailCallback(Context mctx) {
		context = mctx;
	}

	@Override
	public void onCancel() {
		((Activity) context).finish();
	}

	@Override
	public void onConfirm(String msg) {
		// The toast appears only when StringUtil.notEmpty accepts msg.
		if (StringUtil.notEmpty(msg)) {
			ToastUtil.showToastShort(msg);
		}

        // The flag is stored before the event is posted, so subscribers reading it see false.
        ShareUtilUser.setBoolean("IsOnlineWebZNT", false);
        EventBus.getDefault().post(new LoginMsgEvent(LoginMsgEvent.webLoginState));

		LogoutManager.getInstance().logout(3);
		((Activity) context).finish();
	}

	/**
	 * Listed command names give false; any other name, including null, gives true.
	 */
	public boolean canRunWithoutLogin(String cmd) {

		String[] cmdList = {
				JSFunctionEnum.chooseImage.toString(),//h5:上传图片
				JSFunctionEnum.batchChooseImage.toString(),//h5:上传图片
				JSFunctionEnum.jsPublicAccountinfo.toString(),//h5:返回公众号账户信息
				JSFunctionEnum.jsToPublicAccountChat.toString(),//h5:进入到公众群聊天窗口
				JSFunctionEnum.jsUserinfo.toString(),//h5:返回本人的账户信息
				JSFunctionEnum.jsToPersonChat.toString(),//h5:进入到个人群聊天窗口
				JSFunctionEnum.sendToContact.toString(),//h5:h5转发消息到通讯录
				JSFunctionEnum.commentArticles.toString(),//h5:h5评论
				JSFunctionEnum.replayComment.toString(),//h5:h5回复评论
				JSFunctionEnum.showPublicEntrance.toString(),//h5:点击显示公众入口
				JSFunctionEnum.zntShareToCircle.toString(), //h5:分享同事圈
				JSFunctionEnum.uploadVideo2Qiniu.toString(), //h5:上传视频到七牛
				JSFunctionEnum.uploadImage2Qiniu.toString(), //h5:上传图片到七牛
		};

		for (String c : cmdList) {
			if (c.equals(cmd)) {
				return false;
			}
		}

		return true;
	}
}
