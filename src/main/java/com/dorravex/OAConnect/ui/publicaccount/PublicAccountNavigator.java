/*
 * Launches public-account screens from one Context, passing intent extras keyed accountId,
 * versionType, level, type, accountJid and url. sendCommandAndOpen first sends a command message
 * to the account and then opens the screen. openPublicAccount chooses between the chat and detail
 * screens from the account's locally stored state.
 */
package com.dorravex.OAConnect.ui.publicaccount;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;

public class PublicAccountNavigator {
	private Context context;
	
	public PublicAccountNavigator(Context context) {
		this.context = context;
	}
	
	/**
	 * Puts the same accountId, versionType and level extras as startActivityWithLevel.
	 */
	public void startActivityWithUrl(Class<?> targetClass,String accountId, String versionType, String level) {
		
		
		Intent in = new Intent(context, targetClass );


		in.putExtra("accountId", accountId);
		in.putExtra("versionType", versionType);
		in.putExtra("level", level);
		context.startActivity(in);
	}
	public void startActivityWithLevel(Class<?> targetClass,String accountId, String versionType, String level) {
		
		
		Intent in = new Intent(context, targetClass );

		
		in.putExtra("accountId", accountId);
		in.putExtra("versionType", versionType);
		in.putExtra("level", level);
		context.startActivity(in);
	}
	
	public void startActivityWithType(Class<?> targetClass,String accountId,String accountJid, String type) {
		Intent in = new Intent(context, targetClass );


		
		in.putExtra("accountId", accountId);
		in.putExtra("type", type);
		in.putExtra("accountJid", accountJid);
		// Only this method adds the from extra, set to public_fragment.
		in.putExtra("from", "public_fragment");
		
		
		context.startActivity(in);
	}
	
	/**
	 * The target screen opens whether or not the send succeeds; a failed send only adds a toast.
	 */
	public void sendCommandAndOpen(Class<?> targetClass,String accountId, String accountJid, String type, String value) {
		
		NxinMessage commandMessage = new NxinMessage();
		// 发送command message
		LoginConfig logconfig =LoginConfigStore.load();
		
		commandMessage.setFrom(logconfig.getJID());
		commandMessage.setTo(accountJid);
		commandMessage.setMessageType(NxinChatMessageTypeEnum.command);
		commandMessage.setBody(value);
		commandMessage.setPublicId(accountId);

		
		if (NxinMessageUtil.sendMessage(commandMessage)) {

		}else {
			Toast.makeText(context, "发送指令失败", Toast.LENGTH_SHORT).show();
		}
		
		Intent in = new Intent(context, targetClass );


		in.putExtra("accountId", accountId);
		in.putExtra("type", type);
		in.putExtra("accountJid", accountJid);
		
		context.startActivity(in);
	}
	
	/**
	 * This overload differs from the four-argument one by passing a url extra instead of
	 * versionType and level.
	 */
	public void startActivityWithUrl(Class<?> targetClass,String accountId, String url) {
		Intent in = new Intent(context, targetClass );
		in.putExtra("accountId", accountId);
		in.putExtra("url", url);
		context.startActivity(in);
	}

	/**
	 * Empty or null ids do nothing. A stored account with state 1 opens PublicChatActivity, state
	 * 2 opens the detail screen, and any other state opens nothing. An id not stored locally also
	 * opens the detail screen.
	 */
	public void openPublicAccount(String publicid) {
		if (!TextUtils.isEmpty(publicid)) {
			if (PublicAccountDao.getInstance().existsByAccountId(publicid)){
				PublicAccountModel model = PublicAccountDao.getInstance().findByAccountId(publicid);
				if (model != null && model.getaccount_state() == 1) {
					Intent in = new Intent(context, PublicChatActivity.class );
					in.putExtra("accountId", publicid);
					context.startActivity(in);
				} else if (model != null && model.getaccount_state() == 2) {
					Intent in = new Intent(context, PublicAccountDetailActivity.class );
					in.putExtra("accountId", publicid);
					context.startActivity(in);
				}
			} else{
				Intent in = new Intent(context, PublicAccountDetailActivity.class );
				in.putExtra("accountId", publicid);
				context.startActivity(in);
			}

		}
	}
}
