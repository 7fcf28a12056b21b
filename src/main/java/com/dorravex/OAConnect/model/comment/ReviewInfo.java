/*
 * Serializable holder that groups one comment with its praise and reply lists. It only stores and
 * returns the references it is given, so each one stays null until it is set.
 */
package com.dorravex.OAConnect.model.comment;

import java.io.Serializable;
import java.util.List;

/**
 * 评论Model
 */
public class ReviewInfo implements Serializable {

	/**
	 * Keep this fixed while serialized instances must stay readable; changing it makes older
	 * serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private CommentInfo commentInfo;
	private List<PraiseInfo> praiseInfo;
	private List<ReplyInfo> replyInfo;

	public CommentInfo getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(CommentInfo commentInfo) {
		this.commentInfo = commentInfo;
	}

	public List<PraiseInfo> getPraiseInfo() {
		return praiseInfo;
	}

	public void setPraiseInfo(List<PraiseInfo> praiseInfo) {
		this.praiseInfo = praiseInfo;
	}

	public List<ReplyInfo> getReplyInfo() {
		return replyInfo;
	}

	public void setReplyInfo(List<ReplyInfo> replyInfo) {
		this.replyInfo = replyInfo;
	}
}
