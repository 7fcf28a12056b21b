/*
 * Holds one post's display data: circle, author, counters, flags, location and a list of image
 * entries. getPostImage and getSmallImage turn imgList into lists of strings and cache them on
 * first use, so imgList must be set before either is called. getPostContentJson stands apart: it
 * pulls the nested detail object out of a full response string. Several string getters replace
 * empty values with defaults instead of returning them as stored.
 */
package com.dorravex.OAConnect.model.circle.details;

import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostInfo {

    private String circleName;
    private String circleId;
    private String id;
    /**
     * postType starts at 1, while the other int fields start at 0 until a setter runs.
     */
    private int postType = 1;
    private String ownerId;
    private String headIcon;
    private String nickName;
    private int level;
    private String levelImage;
    private String authentication;
    private String createDate;
    private int zanTotal;
    private int commentTotal;
    private boolean isDel;
    private boolean isPraised;
    private List<PostImageInfo> imgList;
    private boolean isPublish;

    private String postTypeName;
    private boolean jing;
    private int fromType;
    private int template;

    private String address;
    private String lng;
    private String lat;


    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isJing() {
        return jing;
    }

    public void setJing(boolean jing) {
        this.jing = jing;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getPostTypeName() {
        // Returns "" when StringUtil.empty reports the name empty, and the stored name otherwise.
        return StringUtil.empty(postTypeName) ? "" : postTypeName;
    }

    public void setPostTypeName(String postTypeName) {
        this.postTypeName = postTypeName;
    }

    public String getOwnerId() {
        // Gives the same "" default as getPostTypeName, written with the inverted
        // StringUtil.notEmpty test.
        return StringUtil.notEmpty(ownerId) ? ownerId : "";
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getHeadIcon() {
        // When the icon is empty this returns the four-letter text "null", not "" and not a null
        // reference, so a caller that checks for "" will miss this case.
        return StringUtil.empty(headIcon) ? "null" : headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelImage() {
        return levelImage;
    }

    public void setLevelImage(String levelImage) {
        this.levelImage = levelImage;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getZanTotal() {
        return zanTotal;
    }

    public void setZanTotal(int zanTotal) {
        this.zanTotal = zanTotal;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public boolean isPraised() {
        return isPraised;
    }

    public void setPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }

    public boolean isPublish() {
        return isPublish;
    }

    public void setPublish(boolean isPublish) {
        this.isPublish = isPublish;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * Caches built from imgList by the first call to getPostImage or getSmallImage that finds
     * imgList set. setImgList does not clear them, so a list set after that call is not reflected.
     */
    private ArrayList<String> postImageList;
    private ArrayList<String> smallImageList;

    public List<PostImageInfo> getImgList() {
        return imgList;
    }

    public void setImgList(List<PostImageInfo> imgList) {
        this.imgList = imgList;
    }

    /**
     * If imgList is null, a fresh empty list is returned and nothing is cached, so a later
     * setImgList still takes effect. Otherwise the cache is filled once with each entry's
     * postImage, in order. Callers receive the cached list itself, so any change they make to it
     * shows up in later calls.
     */
    public List<String> getPostImage() {
        if (postImageList == null) {
            if (imgList == null) {
                return new ArrayList<>();
            } else {
                postImageList = new ArrayList<>();
                for (int i = 0; i < imgList.size(); i++) {
                    postImageList.add(imgList.get(i).getPostImage());
                }
            }
        }
        return postImageList;
    }

    /**
     * Builds the cache from each entry's getSmallImage, which already substitutes that entry's
     * postImage when its small image is empty. For example, entries (small "a") and (small "",
     * post "b") yield ["a","b"]. An empty imgList leaves the cache empty and returns getPostImage,
     * which is then empty too. A null imgList gives a fresh empty list and caches nothing.
     */
    public List<String> getSmallImage() {
        List list;
        if (smallImageList == null) {
            if (imgList == null) {
                list = new ArrayList<String>();
            } else {
                smallImageList = new ArrayList<>();
                for (int i = 0; i < imgList.size(); i++) {
                    smallImageList.add(imgList.get(i).getSmallImage());
                }
                if (smallImageList.size() > 0) {
                    list = smallImageList;
                } else {
                    list = getPostImage();
                }
            }
        } else {
            list = smallImageList;
        }
        return list;
    }

    /**
     * Descends postDetail, then post, then detail, and returns the detail object's text only when
     * all three keys exist: {"postDetail":{"post":{"detail":{"k":1}}}} gives {"k":1}. The input
     * string is returned unchanged in three cases: a key is missing, a key holds something other
     * than an object (so getJSONObject throws), or the text is not JSON.
     */
    public String getPostContentJson(String jsonStr){
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if(jsonObject.has("postDetail")){
                JSONObject postDetailsJsonObject = jsonObject.getJSONObject("postDetail");
                if(postDetailsJsonObject.has("post")){
                    JSONObject postJsonObject = postDetailsJsonObject.getJSONObject("post");
                    if(postJsonObject.has("detail")){
                        JSONObject detailsJsonObject = postJsonObject.getJSONObject("detail");
                        jsonStr = detailsJsonObject.toString();
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only printed, so the caller cannot tell a failed parse from input that
            // simply lacked the nested keys.
            e.printStackTrace();
        }
        return jsonStr;
    }
}
