/*
 * Holds one circle post as shown in a list: author, text, location, counts, comment and praise
 * lists, and image URLs. Most string getters return a fallback ("", "0" or "test") when
 * StringUtil.empty reports the field empty, so readers get a placeholder instead. Identity rests
 * on noteid, an int that setNote_Id derives from the post id string; equals and hashCode use only
 * that field. The list getters create empty lists on first access, and the small-image getter
 * falls back to the full image list.
 */
package com.dorravex.OAConnect.model.circle;

import com.dorravex.OAConnect.model.circle.details.PostPraiseInfo;
import com.dorravex.OAConnect.model.circle.details.PostReviewInfo;
import com.dorravex.OAConnect.model.circle.details.PostReviewReplyInfo;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子帖子数据
 */
public class circle_list_model implements Serializable {
    /**
     * A fixed id keeps serialized posts readable after compatible field changes; changing it stops
     * older serialized copies from loading.
     */
    private static final long serialVersionUID = -8396892835482630305L;
    /**
     * Starts at -1, not 0; getId returns 0 instead whenever StringUtil.empty reports this value as
     * empty.
     */
    private int id = -1;
    private String circle_id = "";
    private String circle_name = "";
    private int level;//level 学分等级
    private String levelImage;//levelImage 学分等级icon
    private String note_id = "";
    private String archiveId = "";
    private String icon = "";
    private String nickName = "";
    private String authentication = "";
    private String content = "";
    private String type = "";
    private String classify = "";
    private String date = "";
    private String source = "";
    private String IsSupport = "";
    private int template;
    /**
     * Numeric form of note_id, written only by setNote_Id. equals and hashCode compare this field,
     * so a post on which setNote_Id was never called keeps 0 and is equal to every other such
     * post.
     */
    private int noteid = 0;
    private int fromType;
    private String lng = "";
    private String lat = "";
    private String address = "";
    private int commentTotal;//总评论数
    private int praiseTotal;//总点赞数
    private boolean jing = false;

    /**
     * Raw JSON text of the attached files. It is not parsed into postImageList or smallImageList
     * anywhere in this class.
     */
    private String imageList = "";//文件json string

    private ArrayList<PostReviewInfo> commentList;//评论列表
    private ArrayList<PostPraiseInfo> praiseList;   //点赞列表

    private ArrayList<String> postImageList;//图片列表
    private ArrayList<String> smallImageList;//小图列表

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getId() {
        return StringUtil.empty(id) ? 0 : id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCircle_Id() {  //机构id
        return StringUtil.empty(circle_id) ? "" : circle_id;
    }

    public void setCircle_Id(String id) {
        this.circle_id = id;
    }

    public String getCircle_name() {//机构名称
        return StringUtil.empty(circle_name) ? "" : circle_name;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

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
    /**
     * An empty post id reads as "0". setNote_Id parses this substituted value, so an empty id
     * produces the same noteid as an explicit "0".
     */
    public String getNote_Id() {//帖子id
        return StringUtil.empty(note_id) ? "0" : note_id;
    }

    /**
     * The string and the int must change together: callers read the string, while equals and
     * hashCode use the int. Assigning note_id any other way would leave the object's identity
     * stale.
     */
    public void setNote_Id(String id) {
        this.note_id = id;
        noteid = StringUtil.getStringToInteger(getNote_Id());
    }

    public String getArchiveId() {
        return StringUtil.empty(archiveId) ? "0" : archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    /**
     * An empty icon comes back as the literal "test", so callers always receive a non-empty value.
     */
    public String getIcon() {
        return StringUtil.empty(icon) ? "test" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getNickName() {
        return StringUtil.empty(nickName) ? "" : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getAuthentication() {
        return StringUtil.empty(authentication) ? "" : authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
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
    public String getContent() {
        return StringUtil.empty(content) ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return StringUtil.empty(type) ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private int style;

    public int getStyle() {
        return StringUtil.empty(style) ? 0 : style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
    public int getCommentTotal() {
    	return commentTotal;
	}

	public void setCommentTotal(int commentTotal) {
		this.commentTotal = commentTotal;
	}
	public int getPraiseTotal() {
    	return praiseTotal;
	}

	public void setPraiseTotal(int praiseTotal) {
		this.praiseTotal = praiseTotal;
	}

    public String getDate() {
        return StringUtil.empty(date) ? "" : date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getClassify() {
        return StringUtil.empty(classify) ? "" : classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getSource() {
        return StringUtil.empty(source) ? "" : source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getIsSupport() {
        return StringUtil.empty(IsSupport) ? "" : IsSupport;
    }

    public void setIsSupport(String isSupport) {
        IsSupport = isSupport;
    }


    /**
     * Only noteid feeds the hash, which keeps it consistent with equals; a post with noteid 42
     * hashes to 73.
     */
    @Override
    public int hashCode() {
        return 31 + noteid;
    }

    /**
     * Posts are equal when they have the same class and the same noteid. Content, id, the note_id
     * text and the lists are ignored, so two copies of one post loaded at different times compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        circle_list_model other = (circle_list_model) obj;
        if (noteid != other.noteid) {
            return false;
        }
        return true;
    }

    public String getLng() {
        return StringUtil.empty(lng) ? "" : lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return StringUtil.empty(lat) ? "" : lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getAddress() {
        return StringUtil.empty(address) ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getJing() {
        return StringUtil.empty(jing) ? false : jing;
    }

    public void setJing(boolean jing) {
        this.jing = jing;
    }

    /**
     * Never returns null. A missing list, including one cleared with setCommentList(null), is
     * replaced by a new empty list that is stored on the post, so items added to the returned list
     * stay with the post.
     */
    public ArrayList<PostReviewInfo> getCommentList() {
        if (commentList == null)
            commentList = new ArrayList<>();
        return commentList;
    }

    public void setCommentList(ArrayList<PostReviewInfo> commentList) {
        this.commentList = commentList;
    }

    /**
     * Follows the same lazy rule as getCommentList.
     */
    public ArrayList<PostPraiseInfo> getPraiseList() {
        if (praiseList == null)
            praiseList = new ArrayList<>();
        return praiseList;
    }

    public void setPraiseList(ArrayList<PostPraiseInfo> praiseList) {
        this.praiseList = praiseList;
    }

    public String getImageList() {
        return imageList;
    }

    public void setImageList(String imageList) {
        this.imageList = imageList;
    }

    public ArrayList<String> getPostImageList() {
        if (postImageList == null)
            postImageList = new ArrayList<>();
        return postImageList;
    }

    public void setPostImageList(ArrayList<String> postImageList) {
        this.postImageList = postImageList;
    }

    /**
     * Creates and stores an empty list if none is set. When the small list is empty, the full-size
     * list from getPostImageList is returned instead, so adding items to the result may change
     * postImageList rather than smallImageList.
     */
    public ArrayList<String> getSmallImageList() {
        if (smallImageList == null)
            smallImageList = new ArrayList<>();
        return smallImageList.size() > 0 ? smallImageList : getPostImageList();
    }

    public void setSmallImageList(ArrayList<String> smallImageList) {
        this.smallImageList = smallImageList;
    }

    /**
     * Unlike the lists, this field has no lazy default and may be null.
     */
    private PostReviewReplyInfo clickReplyInfo;

    public PostReviewReplyInfo getClickReplyInfo() {
        return clickReplyInfo;
    }

    public void setClickReplyInfo(PostReviewReplyInfo clickReplyInfo) {
        this.clickReplyInfo = clickReplyInfo;
    }
}
