/*
 * Turns chat message JSON text into MsgDataJsonModel objects, and builds outgoing message JSON
 * strings by concatenation. parse reads the top-level type and childType. It then hands the whole
 * original string to parseSystem when the type is system, or to parseItems otherwise. For notice
 * messages it also fills card data, either from a card block via parseCard or from the first
 * parsed item. Each sub-parser parses the raw string again on its own and handles its own errors,
 * so a failure yields partly filled or empty results rather than an exception.
 */
package com.dorravex.OAConnect.manager.json;

import android.content.Context;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.CardTypeEnum;
import com.dorravex.OAConnect.data.MsgDataJsonChildTypeEnum;
import com.dorravex.OAConnect.data.MsgDataJsonDataFunctionEnum;
import com.dorravex.OAConnect.data.MsgDataJsonDataSystemFunctionEnum;
import com.dorravex.OAConnect.data.MsgDataJsonEnum;
import com.dorravex.OAConnect.manager.bll.UploadManager;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemBaseModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemCardModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemSystemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgDataJsonManager {
	/**
	 * Lazily created shared instance; the class keeps no other state, so every caller uses the
	 * same parsers.
	 */
	private static MsgDataJsonManager instance=null;
	public static MsgDataJsonManager getInstance()
	{
		if(instance==null)
		{
			instance=new MsgDataJsonManager();
		}
		return instance;
	}
	/**
	 * Returns null for an empty string. Invalid JSON leaves the fresh, empty model, because the
	 * JSONException is caught here. A null argument throws from equals, since only JSONException
	 * is caught.
	 */
	public MsgDataJsonModel parse(String strResult)
	{
		MsgDataJsonModel model=new MsgDataJsonModel();
		try {
			if (strResult.equals("")) {
				model = null;
			} else {
				JSONObject jsonObjs = new JSONObject(strResult);
				if (jsonObjs != null) {
					if (jsonObjs.has("type")
							&& StringUtil.notEmpty(jsonObjs.getString("type"))) {
						// The type is trimmed before the enum lookup, but childType is not.
						model.setType(MsgDataJsonEnum.getEnum(jsonObjs
								.getString("type").trim()));
					}
					if (jsonObjs.has("childType")
							&& StringUtil.notEmpty(jsonObjs
									.getString("childType"))) {
						model.setChildType(MsgDataJsonChildTypeEnum
								.getEnum(jsonObjs.getString("childType")));
					}
					// Data is parsed only once a type has been set, because the type chooses which
					// sub-parser reads it.
					if (jsonObjs.has("data")
							&& StringUtil
									.notEmpty(jsonObjs.getString("data"))
							&& model.getType() != null) {

						String jsonType = model.getType().toString();
						if (jsonType.equals(MsgDataJsonEnum.system.toString())) {
							// The sub-parsers receive the full original string, not the data
							// value, and parse it again themselves.
							model.setData(parseSystem(strResult));
						} else {
							model.setData(parseItems(
									new MsgDataJsonItemBaseModel(), strResult,
									jsonType));
						}

					}
					if (model.getType() != null
							&& model.getType().toString()
									.equals(MsgDataJsonEnum.notice.toString())) {

						if (jsonObjs.has("card")
								&& StringUtil.notEmpty(jsonObjs
										.getString("card"))) {
							model.setCardData(parseCard(strResult));
						} else {
							// No card block: build the card from the first data item
							try{
							// The cast holds because notice data comes from parseItems, which only
							// creates MsgDataJsonItemModel. An empty list makes get(0) throw, and
							// the inner catch absorbs that, so no card is set.
							if (model.getData() != null
									&& model.getData().get(0) != null) {
								MsgDataJsonItemCardModel CardModel = new MsgDataJsonItemCardModel();
								CardModel.topTitle = model.getData().get(0).title;
								CardModel.centerTopTxt = model.getData().get(0).content;
								CardModel.centerImgUrl = ((MsgDataJsonItemModel) model.getData().get(0)).imgurl;
								CardModel.url = model.getData().get(0).url;
								model.setCardData(CardModel);
							}
							}catch(Exception ext){
								ext.printStackTrace();
							}
						}
					}
				}
			}
		}catch (JSONException e)
		{
			e.printStackTrace();
			MyLogUtil.e("MsgDataJsonManager Jsons parse error !");
		}
		return model;
	}
	/**
	 * The clazz argument only fixes T. Every item is a MsgDataJsonItemModel cast unchecked to T.
	 * Any exception ends parsing and returns the items collected so far.
	 */
	@SuppressWarnings("unchecked")
	private <T> List<T>  parseItems(T clazz,String strResult,String jsonType)
	{
		MyLogUtil.i("MsgDataJsonManager--chatMessage--jsonType:" + jsonType + "---" + strResult);
	    List<T> objs=new ArrayList<T>();
	    try{
			// These two types carry data as an array and may yield many items. Every other type
			// reads data as a single object and yields a one-element list.
			if(jsonType.equals(MsgDataJsonEnum.push.toString())||jsonType.equals(MsgDataJsonEnum.recommend_contact_interest.toString()))
			{
				JSONArray jsonObjs=new JSONObject(strResult).getJSONArray("data");
				if(jsonObjs!=null&&jsonObjs.length()>0)
				{
					for(int i=0;i<jsonObjs.length();i++)
					{
						// A non-object entry, including JSON null, fails this cast. The outer
						// catch then stops the loop, and later entries are dropped.
						JSONObject jsonObj=(JSONObject)jsonObjs.opt(i);
					    MsgDataJsonItemModel   model=new MsgDataJsonItemModel();
					    if(jsonObj.has("imgurl")&&StringUtil.notEmpty(jsonObj.getString("imgurl")))
						{
							model.setimgurl(jsonObj.getString("imgurl"));
						}
					    if(jsonObj.has("title")&&StringUtil.notEmpty(jsonObj.getString("title")))
						{
							// Title and content go through filter, while url, image and size
							// values are stored as received.
							model.settitle(filter(jsonObj.getString("title")));
						}
						if(jsonObj.has("url")&&StringUtil.notEmpty(jsonObj.getString("url")))
						{
							model.seturl(jsonObj.getString("url"));
						}
						if(jsonObj.has("content")&&StringUtil.notEmpty(jsonObj.getString("content")))
						{
							model.setcontent(filter(jsonObj.getString("content")));
						}
						if(jsonObj.has("isimg")&&StringUtil.notEmpty(jsonObj.getString("isimg")))
						{
							model.setisimg(jsonObj.getString("isimg"));
						}
						if(jsonObj.has("size")&&StringUtil.notEmpty(jsonObj.getString("size")))
						{
							model.setSize(jsonObj.getString("size"));
						}
						if(jsonObj.has("time")&&StringUtil.notEmpty(jsonObj.getString("time")))
						{
							MyLogUtil.i("datetimer2:" + jsonObj.getString("time"));
							model.setDateTimer(jsonObj.getString("time"));
						}
						if(jsonObj.has("function")&&StringUtil.notEmpty(jsonObj.getString("function")))
						{
							model.setFunction(MsgDataJsonDataFunctionEnum.getEnum(jsonObj.getString("function")));
						}
						if(jsonObj.has("cardType")&&StringUtil.notEmpty(jsonObj.getString("cardType")))
						{
							// The cardType codes "1", "2" and "3" match what the build methods
							// below write. Any other value leaves the card type unset.
							if(jsonObj.getString("cardType").equals("1"))
							{
								model.setCardTyp(CardTypeEnum.user);
							}
							else if(jsonObj.getString("cardType").equals("2"))
							{
								model.setCardTyp(CardTypeEnum.publicAccount);
							}else if(jsonObj.getString("cardType").equals("3"))
							{
								model.setCardTyp(CardTypeEnum.company);
							}
						}
						 if(jsonObj.has("id")&&StringUtil.notEmpty(jsonObj.getString("id")))
							{
							 model.setCardID(jsonObj.getString("id"));
							}
						 if(jsonObj.has("cid")&&StringUtil.notEmpty(jsonObj.getString("cid")))
							{
							 model.setCustomerId(jsonObj.getString("cid"));
							}
						// Only the array branch reads bigImg. It is set to an empty string rather
						// than left unset when absent.
						if(jsonObj.has("bigImg")&&StringUtil.notEmpty(jsonObj.getString("bigImg")))
						{
							model.setBigImg(jsonObj.getString("bigImg"));
						} else {
							model.setBigImg("");
						}
						objs.add((T) model);
					}
				}
			}
			else
			{
				 MsgDataJsonItemModel model=new MsgDataJsonItemModel();
				 // Only this single-object branch strips a leading byte order mark before parsing.
				 String s= stripBom(strResult);
				 // This branch reads no function or bigImg fields, unlike the array branch.
				 JSONObject jsonObj=new JSONObject(s).getJSONObject("data");
				 if(jsonObj.has("imgurl")&&StringUtil.notEmpty(jsonObj.getString("imgurl")))
					{
						model.setimgurl(jsonObj.getString("imgurl"));
					}
				    if(jsonObj.has("title")&&StringUtil.notEmpty(jsonObj.getString("title")))
					{
						model.settitle(filter(jsonObj.getString("title")));
					}
					if(jsonObj.has("url")&&StringUtil.notEmpty(jsonObj.getString("url")))
					{
						model.seturl(jsonObj.getString("url"));
					}
					if(jsonObj.has("content")&&StringUtil.notEmpty(jsonObj.getString("content")))
					{
						model.setcontent(filter(jsonObj.getString("content")));
					}
					if(jsonObj.has("isimg")&&StringUtil.notEmpty(jsonObj.getString("isimg")))
					{
						model.setisimg(jsonObj.getString("isimg"));
					}
					if(jsonObj.has("size")&&StringUtil.notEmpty(jsonObj.getString("size")))
					{
						model.setSize(jsonObj.getString("size"));
					}
					if(jsonObj.has("time")&&StringUtil.notEmpty(jsonObj.getString("time")))
					{
						model.setDateTimer(jsonObj.getString("time"));
					}
					if(jsonObj.has("cardType")&&StringUtil.notEmpty(jsonObj.getString("cardType")))
					{
						if(jsonObj.getString("cardType").equals("1"))
						{
							model.setCardTyp(CardTypeEnum.user);
						}
						else if(jsonObj.getString("cardType").equals("2"))
						{
							model.setCardTyp(CardTypeEnum.publicAccount);
						}else if(jsonObj.getString("cardType").equals("3"))
						{
							model.setCardTyp(CardTypeEnum.company);
						}
					}
					
					 if(jsonObj.has("id")&&StringUtil.notEmpty(jsonObj.getString("id")))
						{
						 model.setCardID(jsonObj.getString("id"));
						}
					 if(jsonObj.has("cid")&&StringUtil.notEmpty(jsonObj.getString("cid")))
						{
						 model.setCustomerId(jsonObj.getString("cid"));
						}
					 
				
					objs.add((T) model);
			}
		 }
	    catch(Exception e)
	    {
	     e.printStackTrace();
	    }
	    return objs;
	}
	private String stripBom(String data) {
		// Removes one leading U+FEFF character. Null or empty input is returned unchanged.
		if (!TextUtils.isEmpty(data) && data.startsWith("\uFEFF")) {
			return data.substring(1);
		} else {
			return data;
		}
	}
	/**
	 * Returns a card with only the fields that parsed before the first JSONException; a missing
	 * card object gives an empty card.
	 */
	private MsgDataJsonItemCardModel parseCard(String strResult)
	{
		MsgDataJsonItemCardModel model= new MsgDataJsonItemCardModel();
		try {
			JSONObject jsonObj=new JSONObject(strResult).getJSONObject("card");
			if (jsonObj.has("function")
					&& StringUtil.notEmpty(jsonObj.getString("function"))) {
				// A non-numeric function value throws NumberFormatException. Neither this method
				// nor parse catches it, so it reaches the caller.
				model.setFunction(MsgDataJsonItemCardModel.function_enum
						.getFunctionEnum(Integer.parseInt(jsonObj
								.getString("function"))));
			}
			if (jsonObj.has("expand")
					&& StringUtil.notEmpty(jsonObj.getString("expand"))) {
				model.setExpand(jsonObj.getString("expand"));
			}
			if (jsonObj.has("topTitle")
					&& StringUtil.notEmpty(jsonObj.getString("topTitle"))) {
				// The card's text fields are Base64-decoded and then filtered. function, expand,
				// centerImg and url are used as received.
				model.setTopTitle(filter(StringUtil.DeCodeBase64String(jsonObj
						.getString("topTitle"))));
			}
			if (jsonObj.has("centerTopTxt")
					&& StringUtil
							.notEmpty(jsonObj.getString("centerTopTxt"))) {
				model.setCenterTopTxt(filter(StringUtil.DeCodeBase64String(jsonObj
						.getString("centerTopTxt"))));
			}
			if (jsonObj.has("centerImg")
					&& StringUtil.notEmpty(jsonObj.getString("centerImg"))) {
				model.setCenterImgUrl(jsonObj.getString("centerImg"));
			}
			if (jsonObj.has("centerBottomTxt")
					&& StringUtil.notEmpty(jsonObj
									.getString("centerBottomTxt"))) {
				model.setCenterBottomTxt(filter(StringUtil.DeCodeBase64String(jsonObj
						.getString("centerBottomTxt"))));
			}
			if (jsonObj.has("bottomTitle")
					&& StringUtil.notEmpty(jsonObj.getString("bottomTitle"))) {
				model.setBottomTitle(filter(StringUtil.DeCodeBase64String(jsonObj
						.getString("bottomTitle"))));
			}
			if (jsonObj.has("url")
					&& StringUtil.notEmpty(jsonObj.getString("url"))) {
				model.setUrl(jsonObj.getString("url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	   return model;
	}
	
	/**
	 * Returns a one-element list on success. Any JSONException, including data not being an
	 * object, leaves the list empty.
	 */
	public List<MsgDataJsonItemBaseModel> parseSystem(String strResult)
	{
		List<MsgDataJsonItemBaseModel> modelist=new ArrayList<MsgDataJsonItemBaseModel>();
		MsgDataJsonItemSystemModel model=new MsgDataJsonItemSystemModel();
		try {
			JSONObject jsonObj=new JSONObject(strResult).getJSONObject("data");
		
			 if(jsonObj.has("function")&&StringUtil.notEmpty(jsonObj.getString("function")))
				{
					// System messages use their own function enum, separate from the one
					// parseItems uses.
					model.setFunction(MsgDataJsonDataSystemFunctionEnum.getEnum(jsonObj.getString("function")));
				}
				if(jsonObj.has("id")&&StringUtil.notEmpty(jsonObj.getString("id")))
				{
					model.setId(jsonObj.getString("id"));
				}
				
				if(jsonObj.has("cid")&&StringUtil.notEmpty(jsonObj.getString("cid")))
				{
					model.setCustomerId(jsonObj.getString("cid"));
				}
				
				if(jsonObj.has("title")&&StringUtil.notEmpty(jsonObj.getString("title")))
				{
					// Unlike article_title, content and anonymous, the title here is stored
					// without filtering.
					model.setTitle(jsonObj.getString("title"));
				}
				if(jsonObj.has("article_title")&&StringUtil.notEmpty(jsonObj.getString("article_title")))
				{
					model.setArticle_title(filter(jsonObj.getString("article_title")));
				}			
				if(jsonObj.has("content")&&StringUtil.notEmpty(jsonObj.getString("content")))
				{
					model.setContent(filter(jsonObj.getString("content")));
				}
					
				if(jsonObj.has("url")&&StringUtil.notEmpty(jsonObj.getString("url")))
				{
					model.setUrl(jsonObj.getString("url"));
				}					
				if(jsonObj.has("anonymous")&&StringUtil.notEmpty(jsonObj.getString("anonymous")))
				{
					model.setAnonymous(filter(jsonObj.getString("anonymous")));
				}									
				if(jsonObj.has("archive_id")&&StringUtil.notEmpty(jsonObj.getString("archive_id")))
				{
					model.setArchive_id(jsonObj.getString("archive_id"));
				}										
				if(jsonObj.has("head_icon")&&StringUtil.notEmpty(jsonObj.getString("head_icon")))
				{
					model.setHead_icon(jsonObj.getString("head_icon"));
				}														
				if(jsonObj.has("time")&&StringUtil.notEmpty(jsonObj.getString("time")))
				{
					model.setDateTimer(jsonObj.getString("time"));
				}
				// System payloads spell the image key imgUrl, not imgurl as in item payloads.
				if(jsonObj.has("imgUrl")&&StringUtil.notEmpty(jsonObj.getString("imgUrl")))
				{
					model.setNotifytImagePath(jsonObj.getString("imgUrl"));
				}
				modelist.add(model);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return modelist;
	}
	/**
	 * All text cleanup in this class goes through this one helper.
	 */
	private String filter(String value)
	{
		return StringUtil.stringFilter(value);
	}	

	/**
	 * Escapes a value for use inside a JSON string literal, without the surrounding quotes.
	 */
	private static String escapeJson(String value)
	{
		// String.valueOf turns null into "null" before quoting. quote wraps the value and escapes
		// characters such as quotes and backslashes; the substring then drops the outer quotes.
		// For example, a"b becomes "a\"b" and then a\"b.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Builds a forwarding/file message whose data keys are the ones parseItems reads for a single
	 * object. Only the file name is escaped; the title is a fixed label.
	 */
	public String buildFileJson(UploadModel uploadModel)
	{
		String json_data = "";
         json_data += "{";
         json_data += "\"type\":\"forwarding\",";
         json_data += "\"childType\":\"file\",";
         json_data += "\"data\":{";
         json_data += "\"content\":\"" + escapeJson(uploadModel.getFileName()) + "\",";
         json_data += "\"title\":\"文件\",";
         json_data += "\"imgurl\":\"" + uploadModel.getSmallIcon() + "\",";
         json_data += "\"url\":\"" + uploadModel.getFilepath() + "\",";
         json_data += "\"size\":\"" + uploadModel.getFileSize() + "\"";
         json_data += "}";
         json_data += "}";

		return  json_data;
	}

	/**
	 * Card type "1" makes parseItems map this card back to CardTypeEnum.user. The nickname is
	 * escaped; the icon and archive id are inserted directly.
	 */
	public String buildContactCardJson(Contacts_Model uploadModel)
	{
		String json_data = "";
		json_data += "{";
		json_data += "\"type\":\"card\",";
		json_data += "\"data\":{";
		json_data += "\"content\":\"" + escapeJson(uploadModel.getNickName()) + "\",";
		json_data += "\"title\":\"个人名片\",";
		json_data += "\"imgurl\":\"" + uploadModel.getHeadIcon() + "\",";
		json_data += "\"id\":\"" + uploadModel.getArchiveId() + "\",";
		json_data += "\"cardType\":\"1\"";
		json_data += "}";
		json_data += "}";

		return json_data;
	}

	/**
	 * Card type "2" maps back to CardTypeEnum.publicAccount when parsed.
	 */
	public String buildPublicAccountCardJson(PublicAccountModel uploadModel)
	{
		String json_data = "";
		json_data += "{";
		json_data += "\"type\":\"card\",";
		json_data += "\"data\":{";
		json_data += "\"content\":\"" + escapeJson(uploadModel.getaccount_name()) + "\",";
		json_data += "\"title\":\"公共帐号名片\",";
		json_data += "\"imgurl\":\"" + uploadModel.getaccount_mainico() + "\",";
		json_data += "\"id\":\"" + uploadModel.getaccount_accountid() + "\",";
		json_data += "\"cardType\":\"2\"";
		json_data += "}";
		json_data += "}";

		return json_data;
	}

	/**
	 * Card type "3" maps back to CardTypeEnum.company. Each field before cardType ends with a
	 * comma, so leaving out cid still yields valid syntax.
	 */
	public String buildCompanyCardJson(String companyId,String customerId,String companyName,String companyImage )
	{
		String json_data = "";
		json_data += "{";
		json_data += "\"type\":\"card\",";
		json_data += "\"data\":{";
		json_data += "\"content\":\"" + escapeJson(companyName) + "\",";
		json_data += "\"title\":\"公司名片\",";
		json_data += "\"imgurl\":\"" + companyImage + "\",";
		json_data += "\"id\":\"" + companyId + "\",";
		if(!TextUtils.isEmpty(customerId)){
			json_data += "\"cid\":\"" + customerId + "\",";
		}
		json_data += "\"cardType\":\"3\"";
		json_data += "}";
		json_data += "}";

		return json_data;
	}
	/**
	 * Returns an empty string when the upload response cannot be parsed into a model.
	 */
	public String buildUploadForwardJson(String json_return, Context mctx)
	{	
		UploadModel uploadModel = null;
		try {
			uploadModel = UploadManager.parseUploadJson(json_return , mctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String s =  "";
		if(uploadModel != null){
				   // The result begins with the literal prefix data: in front of the object, and
				   // the file name goes into title with an empty content.
				   String json_data = "data:";
			         json_data += "{";
			         json_data += "\"type\":\" forwarding\",";
			         json_data += "\"childType\":\"file\",";
			         json_data += "\"data\":{";
			         json_data += "\"title\":\"" + escapeJson(uploadModel.getFileName()) + "\",";
			         json_data += "\"content\":\"\",";
			         json_data += "\"imgurl\":\"" + uploadModel.getSmallIcon() + "\",";
			         json_data += "\"url\":\"" + uploadModel.getFilepath() + "\"";
			         json_data += "}";
			         s = json_data + "}";
		}
		return s;
	}
}
