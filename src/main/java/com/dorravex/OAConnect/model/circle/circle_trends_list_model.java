/*
 * Holds one activity entry for the circle feed: who acted, on which post, comment or reply, the
 * event type and any shared link. Getters replace empty fields with fallbacks: "" for most
 * strings, "test" for image fields, the current time for the date, NoteToPraise for the type and 0
 * for the id. Equality and hashing use trendsId alone, so two entries with the same trendsId count
 * as one in sets and maps.
 */
package com.dorravex.OAConnect.model.circle;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class circle_trends_list_model implements Serializable{
	/**
	 * Converts the millisecond date into a long; an empty date falls back to the current time,
	 * which is turned into text and parsed back. A non-numeric date makes Long.parseLong throw
	 * NumberFormatException, which is not caught here.
	 */
	public long getDateTimer()
	{
		long timer=System.currentTimeMillis();
		timer= Long.parseLong(StringUtil.empty(date)?timer+"":date);
		return timer;
	}
	/**
	 * 属性
		cmtCont	评论内容
		commentId	评论ID
		date	日期（13位时间戳）
		fromArchiveId	操作人ID
		fromHeadIcon	操作人头像
		fromName	操作人姓名
		ownerArchiveId	楼主用户ID
		postCont	帖子内容
		postId	帖子ID
		postImg	帖子封面图片
		replyCont	回复内容
		replyId	回复ID
		shareIcon	新闻图标
		shareSummary	新闻描述
		shareUrl	新闻链接
		toArchiveId	被回复人用户ID
		toName	被回复人名称
		postOwnerName 楼主名字
		trendType	事件类型（1：评论；2：赞；3：给帖子评论点赞；4：给帖子评论回复；5：给帖子评论回复点赞）
	 */
	
	private circle_trend_TypeEnum type;//类型
	/**
	 * Defaults to -1; getID returns 0 instead whenever StringUtil.empty reports this value as
	 * empty.
	 */
	private int id = -1;
	private String cmtCont="";
	private String commentId="";
	private String date="";
	private String fromArchiveId="";
	private String fromHeadIcon="";
	private String fromName="";
	private String ownerArchiveId="";
	private String postCont="";
	private String postId="";
	private String postImg="";
	private String replyCont="";
	private String replyId="";
	private String shareIcon="";
	private String shareSummary="";
	private String shareUrl="";
	private String toArchiveId="";
	private String toName="";
	/**
	 * Stored apart from type: setTrendType does not change type, and getType never reads this
	 * string.
	 */
	private String trendType="";
	private int style;
	/**
	 * Unlike the neighbouring strings, this field starts as null rather than an empty string.
	 */
	private String content;
	private String postOwnerName="";
	private String trendsId="";
	
	/**
	 * Falls back to NoteToPraise, the same default that
	 * circle_trend_TypeEnum.setCircle_trend_TypeEnum returns for an unknown code.
	 */
	public circle_trend_TypeEnum getType() {
		return StringUtil.empty(type)?circle_trend_TypeEnum.NoteToPraise:type;
	}
	public void setType(circle_trend_TypeEnum type) {
		this.type = type;
	}
	public int getID() {
		return StringUtil.empty(id)?0:id;
	}
	public void setID(int id) {
		this.id = id;
	}
	public String getCmtCont() {
		return StringUtil.empty(cmtCont)?"":cmtCont;
	}
	public void setCmtCont(String cmtCont) {
		this.cmtCont = cmtCont;
	}
	public String getCommentId() {
		return StringUtil.empty(commentId)?"":commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	/**
	 * When the date is empty, each call returns a fresh timestamp that is never stored, so two
	 * reads can return different values.
	 */
	public String getDate() {
		return StringUtil.empty(date)?System.currentTimeMillis()+"":date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getFromArchiveId() {
		return StringUtil.empty(fromArchiveId)?"":fromArchiveId;
	}
	public void setFromArchiveId(String fromArchiveId) {
		this.fromArchiveId = fromArchiveId;
	}
	/**
	 * This getter, getPostImg and getShareIcon all return the placeholder "test" when the field is
	 * empty.
	 */
	public String getFromHeadIcon() {
		return StringUtil.empty(fromHeadIcon)?"test":fromHeadIcon;
	}
	public void setFromHeadIcon(String fromHeadIcon) {
		this.fromHeadIcon = fromHeadIcon;
	}
	public String getFromName() {
		return StringUtil.empty(fromName)?"":fromName;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public String getOwnerArchiveId() {
		return StringUtil.empty(ownerArchiveId)?"":ownerArchiveId;
	}
	public void setOwnerArchiveId(String ownerArchiveId) {
		this.ownerArchiveId = ownerArchiveId;
	}
	public String getPostCont() {
		return StringUtil.empty(postCont)?"":postCont;
	}
	public void setPostCont(String postCont) {
		this.postCont = postCont;
	}
	public String getPostId() {
		return StringUtil.empty(postId)?"":postId;
	}
	public void setPostId(String postId) {
		this.postId = postId;
	}
	public String getPostImg() {
		return StringUtil.empty(postImg)?"test":postImg;
	}
	public void setPostImg(String postImg) {
		this.postImg = postImg;
	}
	public String getReplyCont() {
		return StringUtil.empty(replyCont)?"":replyCont;
	}
	public void setReplyCont(String replyCont) {
		this.replyCont = replyCont;
	}
	public String getReplyId() {
		return StringUtil.empty(replyId)?"":replyId;
	}
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
	public String getShareIcon() {
		return StringUtil.empty(shareIcon)?"test":shareIcon;
	}
	public void setShareIcon(String shareIcon) {
		this.shareIcon = shareIcon;
	}
	public String getShareSummary() {
		return StringUtil.empty(shareSummary)?"":shareSummary;
	}
	public void setShareSummary(String shareSummary) {
		this.shareSummary = shareSummary;
	}
	public String getShareUrl() {
		return StringUtil.empty(shareUrl)?"":shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getToArchiveId() {
		return StringUtil.empty(toArchiveId)?"":toArchiveId;
	}
	public void setToArchiveId(String toArchiveId) {
		this.toArchiveId = toArchiveId;
	}
	public String getToName() {
		return StringUtil.empty(toName)?"":toName;
	}
	public void setToName(String toName) {
		this.toName = toName;
	}
	public String getTrendType() {
		return StringUtil.empty(trendType)?"":trendType;
	}
	public void setTrendType(String trendType) {
		this.trendType = trendType;
	}
	public int getStyle() {
		return StringUtil.empty(style)?0:style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public String getContent() {
		return StringUtil.empty(content)?"":content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getPostOwnerName() {
		return StringUtil.empty(postOwnerName)?"":postOwnerName;
	}

	public void setPostOwnerName(String postOwnerName) {
		this.postOwnerName = postOwnerName;
	}
	
	public String getTrendsId() {
		return StringUtil.empty(trendsId)?"":trendsId;
	}
	
	public void setTrendsId(String trendsId) {
		this.trendsId = trendsId;
	}
	/**
	 * Hashes trendsId alone, which keeps it consistent with equals. A null trendsId gives 31, and
	 * an empty one also gives 31, because "".hashCode() is 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((trendsId == null) ? 0 : trendsId.hashCode());
		return result;
	}
	/**
	 * Compares trendsId in a null-safe way: two null ids are equal, and a null id never equals a
	 * non-null one. Every other field is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		circle_trends_list_model other = (circle_trends_list_model) obj;
		if (trendsId == null) {
			if (other.trendsId != null)
				return false;
		} else if (!trendsId.equals(other.trendsId))
			return false;
		return true;
	}
	
	/**
	 * A fixed version id keeps serialized entries readable for as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 3209030847007402773L;
}
