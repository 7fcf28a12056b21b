/*
 * Turns JSON text into appraisal models. parseInfo, parseDetail and parseList each parse the text,
 * unwrap the object or array under the top-level key "info", "detail" or "list", and hand each
 * appraisal object to parseAppraise. parseAppraise copies the scalar fields that are present and
 * passes the nested "praise", "comment" and "imgList" arrays to parsePraiseList, parseReviewList
 * and parseImageList. The only state is the lazily created shared instance; every parse works on
 * its own arguments.
 */
package com.dorravex.OAConnect.manager.bll.appraise;

import android.text.TextUtils;

import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import com.dorravex.OAConnect.model.appraise.AppraisePraiseInfo;
import com.dorravex.OAConnect.model.appraise.AppraiseReviewInfo;
import com.dorravex.OAConnect.model.server.ZntMyServerImageModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class AppraiseParser {
	private static AppraiseParser instance;
	/**
	 * The instance is created on the first call and then reused; the parser keeps no per-call
	 * state, so one shared object serves every caller.
	 */
	public static AppraiseParser getInstance(){
		if(instance == null)
			instance = new AppraiseParser();
		return instance;
	}
	
	public AppraiseInfo parseInfo(String jsonDomains){
		if(!TextUtils.isEmpty(jsonDomains)){
            JsonParser jsonParser = new JsonParser();
            // Malformed text makes Gson throw a parse exception, and a top-level array or
            // primitive fails this cast with ClassCastException.
            JsonObject jsonObj = (JsonObject)jsonParser.parse(jsonDomains);
            if(jsonObj.has("info")){
            	JsonObject appraiseObj = jsonObj.getAsJsonObject("info");
            	return parseAppraise(appraiseObj);
            }
		}
		// Null comes back both for empty or null input and for a document without an "info" key.
		return null;
	}
	
	public AppraiseInfo parseDetail(String jsonDomains){
		if(!TextUtils.isEmpty(jsonDomains)){
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObj = (JsonObject)jsonParser.parse(jsonDomains);
            if(jsonObj.has("detail")){
            	JsonObject appraiseObj = jsonObj.getAsJsonObject("detail");
            	return parseAppraise(appraiseObj);
            }
		}
		return null;
	}
	
	public List<AppraiseInfo> parseList(String jsonDomains){
		if(!TextUtils.isEmpty(jsonDomains)){
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObj = (JsonObject)jsonParser.parse(jsonDomains);
            if(jsonObj.has("list")){
            	// Stays null when the "list" array is empty, so callers get null for an empty
            	// array as well as for a missing key.
            	List<AppraiseInfo> list = null;
            	JsonArray appraiseArray = jsonObj.getAsJsonArray("list");
                if(appraiseArray != null && appraiseArray.size() > 0){
                	list = new ArrayList<AppraiseInfo>();
                	for(int i=0;i<appraiseArray.size();i++){
                		JsonObject appraiseObj = (JsonObject)appraiseArray.get(i);
                		AppraiseInfo appraiseInfo = parseAppraise(appraiseObj);
                    	// Only list items have their temp counters seeded from the parsed totals;
                    	// results of parseInfo and parseDetail keep the temp fields at their
                    	// defaults.
                    	appraiseInfo.setTempZanTotal(appraiseInfo.getZanTotal());
                    	appraiseInfo.setTempCommentTotal(appraiseInfo.getCommentTotal());
                    	list.add(appraiseInfo);
                	}
                }
                return list;
            }
		}
		return null;
	}
	
	/**
	 * Each field is set only when its key exists, so absent keys leave AppraiseInfo's defaults.
	 * Note the renames: ownerId goes to archiveId and ownerHead to headIcon. has() is also true
	 * for a key holding an explicit JSON null, and the getAs calls throw on such a value.
	 */
	public AppraiseInfo parseAppraise(JsonObject appraiseObj){
		AppraiseInfo appraiseInfo = new AppraiseInfo();
		if(appraiseObj.has("commentId")){
			appraiseInfo.setCommentId(appraiseObj.get("commentId").getAsString());
		}
		if(appraiseObj.has("ownerId")){
			appraiseInfo.setArchiveId(appraiseObj.get("ownerId").getAsString());
		}
		if(appraiseObj.has("ownerHead")){
			appraiseInfo.setHeadIcon(appraiseObj.get("ownerHead").getAsString());
		}
		if(appraiseObj.has("ownerName")){
			appraiseInfo.setName(appraiseObj.get("ownerName").getAsString());
		}
		if(appraiseObj.has("createDate")){
			appraiseInfo.setCreateDate(appraiseObj.get("createDate").getAsString());
		}
		if(appraiseObj.has("score")){
			// getAsFloat also accepts a numeric string, so "4.5" and 4.5 both give 4.5f.
			appraiseInfo.setScore(appraiseObj.get("score").getAsFloat());
		}
		if(appraiseObj.has("content")){
			appraiseInfo.setContent(appraiseObj.get("content").getAsString());
		}
		if(appraiseObj.has("isPraised")){
			// For a string value Gson parses the text, so "true" gives true and any other text
			// gives false.
			appraiseInfo.setPraised(appraiseObj.get("isPraised").getAsBoolean());
		}
		if(appraiseObj.has("isDel")){
			appraiseInfo.setDelete(appraiseObj.get("isDel").getAsBoolean());
		}
		if(appraiseObj.has("imgTotal")){
			appraiseInfo.setImgTotal(appraiseObj.get("imgTotal").getAsInt());
		}
		if(appraiseObj.has("zanTotal")){
			appraiseInfo.setZanTotal(appraiseObj.get("zanTotal").getAsInt());
		}
		if(appraiseObj.has("commentTotal")){
			appraiseInfo.setCommentTotal(appraiseObj.get("commentTotal").getAsInt());
		}
		
		// getAsJsonArray casts the member, so a "praise" value that is not an array throws
		// ClassCastException.
		if(appraiseObj.has("praise")){
			JsonArray praise_Array = appraiseObj.getAsJsonArray("praise");
			appraiseInfo.setPraiseList(parsePraiseList(praise_Array));
		}
		if(appraiseObj.has("comment")){
			JsonArray comment_Array = appraiseObj.getAsJsonArray("comment");
			appraiseInfo.setReviewList(parseReviewList(comment_Array));
		}
		if(appraiseObj.has("imgList")){
			JsonArray image_Array = appraiseObj.getAsJsonArray("imgList");
			appraiseInfo.setImgList(parseImageList(image_Array));
		}
		return appraiseInfo;
	}
	
	/**
	 * Returns an empty list, not null, for a null or empty array, unlike parseList.
	 */
	public List<AppraisePraiseInfo> parsePraiseList(JsonArray praise_Array){
		List<AppraisePraiseInfo> praiseList = new ArrayList<AppraisePraiseInfo>();
		if(praise_Array != null && praise_Array.size() > 0){
			for(int i=0;i<praise_Array.size();i++){
				// Each element must be a JSON object or the cast throws; an object with neither
				// key still adds an entry with default fields.
				JsonObject praiseObj = (JsonObject)praise_Array.get(i);
				AppraisePraiseInfo praiseInfo = new AppraisePraiseInfo();
				if(praiseObj.has("archiveId")){
					praiseInfo.setArchiveId(praiseObj.get("archiveId").getAsString());
				}
				if(praiseObj.has("nickName")){
					praiseInfo.setNickName(praiseObj.get("nickName").getAsString());
				}
				praiseList.add(praiseInfo);
			}
		}
		return praiseList;
	}
	
	/**
	 * Maps each comment to a review: sender id and name, target id and name, and the parent and
	 * reply ids, each copied only when present.
	 */
	public List<AppraiseReviewInfo> parseReviewList(JsonArray comment_Array){
		List<AppraiseReviewInfo> reviewList = new ArrayList<AppraiseReviewInfo>();
		if(comment_Array != null && comment_Array.size() > 0){
			for(int i=0;i<comment_Array.size();i++){
				JsonObject reviewObj = (JsonObject)comment_Array.get(i);
				AppraiseReviewInfo reviewInfo = new AppraiseReviewInfo();
				if(reviewObj.has("content")){
					reviewInfo.setContent(reviewObj.get("content").getAsString());
				}
				if(reviewObj.has("parentId")){
					reviewInfo.setParentId(reviewObj.get("parentId").getAsString());
				}
				if(reviewObj.has("fromId")){
					reviewInfo.setFromId(reviewObj.get("fromId").getAsString());
				}
				if(reviewObj.has("fromName")){
					reviewInfo.setFromName(reviewObj.get("fromName").getAsString());
				}
				if(reviewObj.has("replyId")){
					reviewInfo.setReplyId(reviewObj.get("replyId").getAsString());
				}
				if(reviewObj.has("toId")){
					reviewInfo.setToId(reviewObj.get("toId").getAsString());
				}
				if(reviewObj.has("toName")){
					reviewInfo.setToName(reviewObj.get("toName").getAsString());
				}
				reviewList.add(reviewInfo);
			}
		}
		return reviewList;
	}
	
	/**
	 * Each element gives one image model holding the "big" and "small" strings; a missing key
	 * leaves that side unset.
	 */
	public List<ZntMyServerImageModel> parseImageList(JsonArray image_Array){
		List<ZntMyServerImageModel> imgList = new ArrayList<ZntMyServerImageModel>();
		if(image_Array != null && image_Array.size() > 0){
			for(int i=0;i<image_Array.size();i++){
				JsonObject imageObj = (JsonObject)image_Array.get(i);
				ZntMyServerImageModel imageModel = new ZntMyServerImageModel();
				if(imageObj.has("big")){
					imageModel.setBigImage(imageObj.get("big").getAsString());
				}
				if(imageObj.has("small")){
					imageModel.setSmallImage(imageObj.get("small").getAsString());
				}
				imgList.add(imageModel);
			}
		}
		return imgList;
	}
}
