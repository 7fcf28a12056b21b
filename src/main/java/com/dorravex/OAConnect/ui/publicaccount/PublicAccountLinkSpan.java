package com.dorravex.OAConnect.ui.publicaccount;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.PublicAccountMessageCommandModel;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.WebViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clickable link that turns its url into a PopMenuCommand, addressed with the message's sender and
 * public id.
 */
public class PublicAccountLinkSpan extends ClickableSpan {

	private String url;
	private Context context;
	private PublicAccount_ChatMessage message;

	public PublicAccountLinkSpan(String url,PublicAccount_ChatMessage message, Context ctx) {
		this.url = url;
		this.context = ctx;
		this.message = message;
	}

	@Override
	public void onClick(View widget) {
		try {
			// A blank url does nothing. Any exception raised while handling the click is logged
			// and swallowed.
			if (!url.trim().equals("")) {
					handleUrl(url);
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}


	private void handleUrl(String value) {

			// Strips the bridge name and every parenthesis, for example
			// oatongMsgJsbridge({"type":"3"}) becomes {"type":"3"}. Parentheses inside JSON values
			// are removed too.
			String function = value.replace("oatongMsgJsbridge", "").replace("(", "").replace(")", "");
			PublicAccountMessageCommandModel commandModel = parseCommand(function);
			LoginConfig loginconfig = LoginConfigStore.load();
			PopMenuCommand.createWithPublicId(context,message.getmsg_from(), message.getmsg_publicid(), loginconfig).handleMenuCommand(commandModel.getType(), commandModel.getCommandName(), commandModel.getCommandValue(), commandModel.getTitle(), commandModel.getCommandType());

	}

	/**
	 * http and https strings open the web activity and return an empty model. Otherwise each key
	 * is copied only when it is present and non-empty. Invalid JSON leaves the fields read so far.
	 */
	private PublicAccountMessageCommandModel parseCommand(String strResult){
		PublicAccountMessageCommandModel model = new PublicAccountMessageCommandModel();
		try {
			if (!strResult.startsWith("http:") && !strResult.startsWith("https:")) {
				JSONObject PublicAccountMessageCommandlJSONObject = new JSONObject(strResult);
				if (PublicAccountMessageCommandlJSONObject.has("type")
						&& StringUtil.notEmpty(PublicAccountMessageCommandlJSONObject.getString("type")))
					model.setType(PublicAccountMessageCommandlJSONObject.getString("type"));
				if (PublicAccountMessageCommandlJSONObject.has("commandName")
						&& StringUtil.notEmpty(PublicAccountMessageCommandlJSONObject.getString("commandName")))
					model.setCommandName(PublicAccountMessageCommandlJSONObject.getString
							("commandName"));
				if (PublicAccountMessageCommandlJSONObject.has("commandValue")
						&& StringUtil.notEmpty(PublicAccountMessageCommandlJSONObject.getString("commandValue")))
					model.setCommandValue(PublicAccountMessageCommandlJSONObject.getString("commandValue"));
				if (PublicAccountMessageCommandlJSONObject.has("title")
						&& StringUtil.notEmpty(PublicAccountMessageCommandlJSONObject.getString("title")))
					model.setTitle(PublicAccountMessageCommandlJSONObject.getString("title"));
				if (PublicAccountMessageCommandlJSONObject.has("commandType")
						&& StringUtil.notEmpty(PublicAccountMessageCommandlJSONObject.getString("commandType")))
					model.setCommandType(PublicAccountMessageCommandlJSONObject.getString("commandType"));
			} else {
				WebViewUtil.ToNewProcessWebActivityUrl(strResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

}
