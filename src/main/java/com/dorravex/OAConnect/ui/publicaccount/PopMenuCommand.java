/*
 * Turns a public-account menu or message command into an action: opening account details, a
 * contact page, the user's own profile, a chat, a web page or a dialog activity, or sending a
 * command message back to the account. An instance holds the launching context, the account JID,
 * the login config and, with createWithPublicId, the public id. handleMenuCommand is the entry
 * point and picks the action from the Type string, accepting either the enum name or the codes "1"
 * to "4". Nothing runs without a network connection, and url commands need an Activity context
 * because openWebView casts it.
 */
package com.dorravex.OAConnect.ui.publicaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.ui.DialogActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;

public class PopMenuCommand {

	private Context context;
	/**
	 * Stays empty for createForAccount instances, so their command messages, detail pages and web
	 * views get an empty account JID.
	 */
	private String toJid = "";
	LoginConfig loginConfig;
	/**
	 * Null unless built with createWithPublicId; sendCommandMessage, openWebView and
	 * openAccountDetail all pass it on as it is.
	 */
	public String publicId;

	public PopMenuCommand(Context ctx,LoginConfig loginconfig) {
		this.context = ctx;
		this.loginConfig = loginconfig;

	}
	public PopMenuCommand(Context ctx, String toJID, LoginConfig loginconfig) {
		this.context = ctx;
		this.toJid = toJID;
		this.loginConfig = loginconfig;
	}
	public PopMenuCommand(Context ctx, String toJID, LoginConfig loginconfig ,String publicid) {
		this.context = ctx;
		this.toJid = toJID;
		this.loginConfig = loginconfig;
		this.publicId = publicid;
	}
	public static PopMenuCommand create(Context context, String toJID, LoginConfig loginconfig) {
		return new PopMenuCommand(context, toJID, loginconfig);
	}
	public static PopMenuCommand createWithPublicId(Context context, String toJID, String publicid, LoginConfig loginconfig) {
		return new PopMenuCommand(context, toJID, loginconfig, publicid);
	}
	public static PopMenuCommand createForAccount(Context context, LoginConfig loginconfig) {
		return new PopMenuCommand(context, loginconfig);
	}
	/**
	 * The Type tests are separate ifs rather than else-ifs, so each one is checked. Type is
	 * dereferenced on every connected call, CommandName only for function commands and CommandType
	 * only for userinfo, so a null in those positions throws NullPointerException.
	 */
	public void handleMenuCommand(String Type,String CommandName,String CommandValue, String Title, String CommandType) {
		if(NetworkManager.getInstance().isNetworkAvailable()) {

			if (Type.equals(PopMenuCommandTypeEnum.function.toString()) || Type.equals("1")){
				if (CommandName.equals(PopMenuCommandEnum.info.toString())){
					openAccountDetail(Title);
				}
				if (CommandName.equals(PopMenuCommandEnum.forward.toString())){
					openForward(CommandValue);
				}
				if (CommandName.equals(PopMenuCommandEnum.share.toString())){
					share();
				}
				if (CommandName.equals(PopMenuCommandEnum.userinfo.toString())){
					// CommandValue is an archive id and is compared with the logged-in user's
					// archive id after Base64 decoding; a match opens the user's own profile
					// instead of a contact page.
					if (CommandType.equals(PopMenuCommandEnum.info.toString())){
						if (CommandValue.equals(StringUtil.DeCodeBase64String(LoginConfigStore.load().getArchiveId()))){

							openMyInfo();
						} else {
							openContactInfo(CommandValue);
						}

					}
					if (CommandType.equals(PopMenuCommandEnum.open.toString())){
					}
					if (CommandType.equals(PopMenuCommandEnum.chat.toString())){
						if (CommandValue.equals(StringUtil.DeCodeBase64String(LoginConfigStore.load().getArchiveId()))){

							openMyInfo();
						} else {
							// A chat opens only when the archive id is found in the local contacts
							// and its JID can be read; otherwise the contact page is the fallback.
							if (ContactsDao.getInstance().existsByArchiveId(CommandValue)) {
								String jid = ContactsDao.getInstance().getJidByArchiveId(CommandValue);
								openChat(jid);
							} else{
								openContactInfo(CommandValue);
							}
						}
					}
				}

			}


			if (Type.equals(PopMenuCommandTypeEnum.send.toString()) || Type.equals("2")){
				// publicId is null when the instance came from create or createForAccount, and it
				// is set on the message as it is.
				// The toast is shown only when sendMessage succeeds.
				sendCommandMessage(loginConfig.getJID(), publicId, CommandValue);
			}

			// Whatever CommandName is, CommandValue is opened as the page URL, with Title as both
			// page title and menu name.
			if (Type.equals(PopMenuCommandTypeEnum.url.toString()) || Type.equals("3")){
				if (CommandName.equals(PopMenuCommandEnum.open.toString())){
					openWebView(CommandValue, Title);
				} else{
					openWebView(CommandValue, Title);
				}
			}
			if (Type.equals(PopMenuCommandTypeEnum.dialog.toString()) || Type.equals("4")){
				showDialog(context, CommandValue, Title);
			}
		} else {
			// With no connection, only a short toast is shown and no command runs.
			Toast.makeText(context, "现在未联网，导致公共帐号部分功能无法使用", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Builds a command-type message from the logged-in JID to toJid with the command value as
	 * body; a failed send shows nothing.
	 */
	private void sendCommandMessage(String from, String publicId, String CommandValue) {
		NxinMessage msg = new NxinMessage();
		msg.setPacketId(generatePacketId());
		msg.setFrom(from);
		msg.setTo(toJid);
		msg.setMessageType(NxinChatMessageTypeEnum.command);
		msg.setPublicId(publicId);
		msg.setBody(CommandValue);

		boolean sendOk = NxinMessageUtil.sendMessage(msg);
		if (sendOk) {
			Toast.makeText(context, "消息已发送", Toast.LENGTH_SHORT).show();
		}
	}
	private String generatePacketId() {
		return NxinMessageUtil.generatePacketId();
	}

	/**
	 * Opens only when the account is stored locally, and passes its attach-menu value in extra
	 * "i9". The result returns to the calling Activity's onActivityResult under request code
	 * 50101.
	 */
	private void openWebView(String CommandValue, String title) {
		PublicAccountModel model = PublicAccountDao.getInstance().findByAccountId(publicId);
		if (model != null) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("accountId", publicId);
			intent.putExtra("url", CommandValue);
			intent.putExtra("title", title);
			intent.putExtra("menu_name", title);
			intent.putExtra("accountJid", toJid);
			intent.putExtra("from", 4);
			intent.putExtra("i9", model.getaccount_attachMenu());
			((Activity)context).startActivityForResult(intent, 50101);
		}
	}

	/**
	 * Only the archive id identifies the contact; the jid extra is sent empty.
	 */
	private void openContactInfo(String CommandValue) {
		Intent intent = new Intent(context, ContactInfoActivity.class);
		intent.putExtra("archiveId", CommandValue);
		intent.putExtra("jid", "");
		context.startActivity(intent);
	}
	private void openMyInfo() {
		Intent intent = new Intent(context, Me_UserInfo_V2.class);
		context.startActivity(intent);
	}
	private void openChat(String jid) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("toJid", jid);
		context.startActivity(intent);
	}
	private void showDialog(Context context, String url , String title) {
		MyLogUtil.i("PopMenuCommand---showPwdDialog--url:" + url);
		Intent intent = new Intent(context, DialogActivity.class);
		intent.putExtra("i1", url);
		context.startActivity(intent);

	}
	private void openAccountDetail(String title) {
		Intent intent = new Intent(context, PublicAccountDetailActivity.class);
		intent.putExtra("jid", toJid);
		intent.putExtra("accountId", publicId);
		intent.putExtra("title",title);
		context.startActivity(intent);
	}

	private void share() {

	}

	/**
	 * Reuses the detail screen, marking the launch with type "forward" and passing the raw command
	 * value as "data".
	 */
	private void openForward(String CommandValue) {
		Intent intent = new Intent(context, PublicAccountDetailActivity.class);
		intent.putExtra("type", "forward");
		intent.putExtra("data",CommandValue);
		context.startActivity(intent);
	}
}
