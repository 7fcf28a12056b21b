/*
 * A clickable span that turns a tapped link into a public-account command. The link text has its
 * oatongMsgJsbridge wrapper stripped, is parsed as JSON into a command model and is handed to a
 * PopMenuCommand built from the message's sender and public id. Values starting with http: or
 * https: are opened in a web activity during parsing instead.
 */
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
			// Blank links are ignored; a null url and any failure further down end in the catch
			// below.
			if (!url.trim().equals("")) {
					handleUrl(url);
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}


	private void handleUrl(String value) {

			// Every occurrence is removed, parentheses inside JSON values included, so
			// oatongMsgJsbridge({"type":"4"}) becomes {"type":"4"}.
			String function = value.replace("oatongMsgJsbridge", "").replace("(", "").replace(")", "");
			PublicAccountMessageCommandModel commandModel = parseCommand(function);
			LoginConfig loginconfig = LoginConfigStore.load();
			// The login config is loaded fresh on each tap, and the message sender becomes the
			// command's account JID.
			PopMenuCommand.createWithPublicId(context,message.getmsg_from(), message.getmsg_publicid(), loginconfig).handleMenuCommand(commandModel.getType(), commandModel.getCommandName(), commandModel.getCommandValue(), commandModel.getTitle(), commandModel.getCommandType());

	}

	/**
	 * Only keys that are present with non-empty string values are copied; other fields keep the
	 * model's defaults. Invalid JSON is printed and the partly filled model is returned.
	 */
	private PublicAccountMessageCommandModel parseCommand(String strResult){
		PublicAccountMessageCommandModel model = new PublicAccountMessageCommandModel();
		try {
			if (!strResult.startsWith("http:") && !strResult.startsWith("https:")) {
				JSONObject commandJson = new JSONObject(strResult);
				if (commandJson.has("type")
						&& StringUtil.notEmpty(commandJson.getString("type")))
					model.setType(commandJson.getString("type"));
				if (commandJson.has("commandName")
						&& StringUtil.notEmpty(commandJson.getString("commandName")))
					model.setCommandName(commandJson.getString
							("commandName"));
				if (commandJson.has("commandValue")
						&& StringUtil.notEmpty(commandJson.getString("commandValue")))
					model.setCommandValue(commandJson.getString("commandValue"));
				if (commandJson.has("title")
						&& StringUtil.notEmpty(commandJson.getString("title")))
					model.setTitle(commandJson.getString("title"));
				if (commandJson.has("commandType")
						&& StringUtil.notEmpty(commandJson.getString("commandType")))
					model.setCommandType(commandJson.getString("commandType"));
			} else {
				// http and https values are opened here, in a separate-process web activity, and
				// the model comes back unfilled.
				WebViewUtil.ToNewProcessWebActivityUrl(strResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

}
