/*
 * Implements RecordCallback as navigation and chat commands rather than record storage. One method
 * opens the user's own profile or a contact's profile. Another opens a public account's detail
 * page. Two more send an XMPP command message to a public account's JID and then close the host
 * activity through LoginFailCallback, so the Context must be an Activity.
 */
package com.dorravex.OAConnect.webbrowse.callbacks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorravex.OAConnect.im.message.XmppMessageSender;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.webbrowse.callback.RecordCallback;

public class ContactNavCallback implements RecordCallback {
	Context context;

	public static ContactNavCallback create(Context mctx) {
		return new ContactNavCallback(mctx);
	}

	public ContactNavCallback(Context mctx) {
		context = mctx;
	}

	@Override
	public void removeRecord(String archiveld) {
		// Compares with the logged-in user's archive id: a match opens the user's own profile,
		// otherwise the contact screen gets the id; archiveld must not be null.
		if (archiveld.equals(LoginConfigStore.load().getArchiveId())) {
			Intent in = new Intent(context,Me_UserInfo_V2.class);
			context.startActivity(in);
		} else {
			Intent in = new Intent(context, ContactInfoActivity.class);
			in.putExtra("archiveId", archiveld);
			context.startActivity(in);
		}
	}

	@Override
	public void deleteRecord(String accontId) {
		Intent in = new Intent(context, PublicAccountDetailActivity.class);
		in.putExtra("accountId", accontId);
		context.startActivity(in);
	}

	@Override
	public void clearCache() {
	}

	@Override
	public void saveRecord(String customerId, String accountJid, String accountId) {
		// Command messages go from the logged-in JID to the account's JID, tagged with accountId.
		NxinMessage commandMessage=new NxinMessage();
		LoginConfig logconfig= LoginConfigStore.load();
		commandMessage.setFromJid(logconfig.getJID());
		commandMessage.setToJid(accountJid);
		commandMessage.setMsgType(NxinChatMessageTypeEnum.command);
		// customerId sits in the second semicolon field, e.g. "42" gives "jyInfoDetail;42;1;0;oa".
		commandMessage.setBody("jyInfoDetail;"+customerId +";1;0;oa");
		commandMessage.setAccountId(accountId);
		// A send failure only shows a toast; the activity below closes either way.
		try {
			XmppMessageSender.sendMessage(commandMessage);
		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(context, "发送指令失败", Toast.LENGTH_SHORT).show();
		}
		// LoginFailCallback is used here only for onCancel, which finishes the activity.
		LoginFailCallback.create(context).onCancel();
	}

	@Override
	public void updateRecord(String content, String accountJid, String accountId) {
		NxinMessage commandMessage=new NxinMessage();
		LoginConfig logconfig= LoginConfigStore.load();
		commandMessage.setFromJid(logconfig.getJID());
		commandMessage.setToJid(accountJid);
		commandMessage.setMsgType(NxinChatMessageTypeEnum.command);
		// Here the caller's content is sent Base64-encoded, unlike the fixed plain-text body in
		// saveRecord.
		commandMessage.setBody(StringUtil.EncodeBase64String(content));
		commandMessage.setAccountId(accountId);


		try {
			XmppMessageSender.sendMessage(commandMessage);
		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(context, "发送指令失败", Toast.LENGTH_SHORT).show();
		}
		LoginFailCallback.create(context).onCancel();
	}
}
