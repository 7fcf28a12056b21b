/*
 * Converts one post's JSON into the circle models shown in post lists. parseTopPost reads the
 * short pinned form; parsePost reads the full form and calls parseComments, parsePraises and
 * parseImages for the nested lists. Missing required post fields throw JSONException to the
 * caller. The nested-list helpers print their own errors and return what they collected, so a bad
 * comment or image entry does not fail the post.
 */
package com.dorravex.OAConnect.manager.circle.parser;

import android.text.TextUtils;

import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.circle.circle_post_top_info;
import com.dorravex.OAConnect.model.circle.details.PostPraiseInfo;
import com.dorravex.OAConnect.model.circle.details.PostReviewInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子解析器,解析帖子数据
 */
public class CirclePostParser {

    static CirclePostParser instance;

    public static CirclePostParser getInstance() {
        if (instance == null) {
            instance = new CirclePostParser();
        }
        return instance;
    }

    /**
     * 解析置顶帖子
     *
     * @param topPostObj
     * @return
     */
    public circle_post_top_info parseTopPost(JSONObject topPostObj) {
        circle_post_top_info topPostModel = null;
        try {
            //topPost信息
            topPostModel = new circle_post_top_info();

            // The model already exists when these reads run, so a missing field returns it partly
            // filled, never null.
            topPostModel.setId(topPostObj.getString("id"));
            topPostModel.setContent(topPostObj.getString("content"));
            topPostModel.setJing(topPostObj.getBoolean("jing"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topPostModel;
    }

    /**
     * 解析帖子
     *
     * @param postObj
     * @return
     * @throws JSONException
     */
    public circle_list_model parsePost(JSONObject postObj) throws JSONException {
        //帖子信息
        circle_list_model model = new circle_list_model();
        if (postObj.has("detail")) {
            JSONObject detailJsonObjs = postObj.getJSONObject("detail");
            // The detail object is stored as raw JSON text; a "detail" that is not an object
            // throws here.
            model.setContent(detailJsonObjs.toString());
        }

        // Each of these keys is required; the first one missing stops parsing with a
        // JSONException.
        model.setArchiveId(postObj.getString("ownerId"));
        model.setDate(postObj.getString("createDate"));
        model.setIcon(postObj.getString("headIcon"));
        model.setNickName(postObj.getString("nickName"));
        model.setAuthentication(postObj.getString("authentication"));
        model.setLevel(postObj.getInt("level"));
        model.setLevelImage(postObj.getString("levelImage"));
        model.setPraiseTotal(postObj.getInt("zanTotal"));
        model.setCommentTotal(postObj.getInt("commentTotal"));
        model.setCircle_Id(postObj.getString("circleId"));
        model.setCircle_name(postObj.getString("circleName"));
        model.setNote_Id(postObj.getString("id"));
        model.setIsSupport(postObj.getString("isPraised"));
        model.setFromType(postObj.getInt("fromType"));
        model.setTemplate(postObj.getInt("template"));
        //精华帖
        if(postObj.has("jing")) {
            // Compared as text, so boolean true or the string "true" sets it, while "True" or "1"
            // clears it; without the key the model default stands.
            if(postObj.getString("jing").equals("true")) {
                model.setJing(true);
            }else{
                model.setJing(false);
            }
        }
        if(postObj.has("postType")) {
            // postType must be integer text. "1.0" or "" is reported as a JSONException, like
            // any other bad required field.
            try {
                model.setStyle(Integer.parseInt(postObj.getString("postType")));
            } catch (NumberFormatException e) {
                throw new JSONException("postType is not an integer: " + postObj.getString("postType"));
            }
            // The style gets the parsed number, while the type keeps the raw text.
            model.setType(postObj.getString("postType"));
        }
        // Style is settled by the order of these steps: postType first, then template 2, then a
        // non-empty shareUrl, each later one overwriting. For example, postType "3" with template
        // 2 ends with style 9 and type "3".
        if(model.getTemplate()==2){//分享链接样式
            model.setStyle(9);
        }
        // "detail" is optional, as above; a post without it keeps the style set so far.
        JSONObject detailObject  = postObj.optJSONObject("detail");
        // A present "detail" is already known to be an object, since getJSONObject above would
        // have thrown otherwise, so null here means only that the key is absent.
        if(detailObject != null && detailObject.has("shareUrl")){
            String shareUrl = detailObject.getString("shareUrl");
            // An empty shareUrl leaves the style unchanged.
            if (TextUtils.isEmpty(shareUrl) == false){
                model.setStyle(9);
            }
        }
        if(postObj.has("postTypeName")) {
            String postName;
            postName = postObj.getString("postTypeName");
            model.setClassify(postName);
        }
        //位置等信息
        if (postObj.has("lng"))
            model.setLng(postObj.getString("lng"));

        if (postObj.has("lat"))
            model.setLat(postObj.getString("lat"));

        if (postObj.has("address"))
            model.setAddress(postObj.getString("address"));

        //评论列表
        if (postObj.has("comment")) {
            // parseComments checks the key again itself and catches its own errors, so a malformed
            // comment list never aborts the post.
            model.setCommentList(parseComments(postObj));
        }
        //点赞列表
        if (postObj.has("zanList")) {
            model.setPraiseList(parsePraises(postObj));
        }
        //图片列表
        if (postObj.has("imgList")) {
            // Unlike the nested helpers, a non-array "imgList" throws here and fails the whole
            // post. The array is kept as text and also split into full-size and thumbnail URL
            // lists.
            JSONArray imageJsonArray = postObj.getJSONArray("imgList");
            model.setImageList(imageJsonArray.toString());
            //原图
            model.setPostImageList(parseImages(imageJsonArray, "postImage"));
            //缩略图
            model.setSmallImageList(parseImages(imageJsonArray, "smallImage"));
        }
        return model;
    }

    /**
     * 解析评论
     *
     * @param postObj
     * @return
     */
    private ArrayList<PostReviewInfo> parseComments(JSONObject postObj) {
        // Stays null only when the key is absent; once the key is present the result is at least
        // an empty list.
        ArrayList<PostReviewInfo> commentList = null;
        try {
            if (postObj.has("comment")) {
                commentList = new ArrayList<>();
                // The value's text form is tested first, so "comment":"" gives an empty list
                // instead of a getJSONArray failure; an array like [] has the non-empty text "[]"
                // and loops zero times.
                if (!TextUtils.isEmpty(postObj.getString("comment"))) {
                    JSONArray commentJsonArr = postObj.getJSONArray("comment");
                    for (int i = 0; i < commentJsonArr.length(); i++) {
                        // Each comment needs archiveId, content, id and nickName; the first
                        // failing entry ends the loop, and earlier comments are kept.
                        JSONObject commentJsonObj = commentJsonArr.getJSONObject(i);
                        PostReviewInfo commentModel = new PostReviewInfo();
                        commentModel.setArchiveId(commentJsonObj.getString("archiveId"));
                        commentModel.setContent(commentJsonObj.getString("content"));
                        commentModel.setId(commentJsonObj.getString("id"));
                        commentModel.setName(commentJsonObj.getString("nickName"));
                        commentList.add(commentModel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentList;
    }

    /**
     * 解析点赞列表
     *
     * @param postObj
     * @return
     */
    public ArrayList<PostPraiseInfo> parsePraises(JSONObject postObj) {
        ArrayList<PostPraiseInfo> praiseList = null;
        try {
            if (postObj.has("zanList")) {
                praiseList = new ArrayList<>();

                // Same empty-string guard as for comments; each praise needs archiveId and
                // nickName, and nickName is stored as the name.
                if (!TextUtils.isEmpty(postObj.getString("zanList"))) {
                    JSONArray praiseJsonArr = postObj.getJSONArray("zanList");
                    for (int i = 0; i < praiseJsonArr.length(); i++) {
                        JSONObject praiseJsonObj = praiseJsonArr.getJSONObject(i);
                        PostPraiseInfo praiseModel = new PostPraiseInfo();
                        praiseModel.setArchiveId(praiseJsonObj.getString("archiveId"));
                        praiseModel.setName(praiseJsonObj.getString("nickName"));
                        praiseList.add(praiseModel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return praiseList;
    }

    /**
     * 解析图片列表
     *
     * @param imageJsonArray
     * @param imageNode
     * @return
     */
    public ArrayList<String> parseImages(JSONArray imageJsonArray, String imageNode) {
        ArrayList<String> imageList = null;
        // A null or empty array returns null, not an empty list.
        if (imageJsonArray != null && imageJsonArray.length() > 0) {
            try {
                imageList = new ArrayList<>();
                for (int i = 0; i < imageJsonArray.length(); i++) {
                    // Entries lacking the key or holding an empty URL are skipped:
                    // [{"postImage":"a","smallImage":"b"},{"smallImage":"c"}] gives ["a"] for
                    // "postImage" and ["b","c"] for "smallImage".
                    if (imageJsonArray.getJSONObject(i).has(imageNode)) {
                        String imageUrl = imageJsonArray.getJSONObject(i).getString(imageNode);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            imageList.add(imageUrl);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return imageList;
    }

}
