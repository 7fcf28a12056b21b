/*
 * Holds one reply under a post comment: its id, the reply it answers, the users on either side and
 * the text. All fields start null and are plain get/set pairs. Nothing here checks that
 * parentReplyId names an existing reply or that the to-reply fields are filled.
 */
package com.dorravex.OAConnect.model.circle.details;

/**
 * 评论的回复。parentReplyId "0" marks a reply to the comment itself, otherwise the id of the reply it
 * answers; replyXxx is the one who replies, toReplyXxx the one replied to.
 */
public class PostReviewReplyInfo {
    private String id;
    private String parentReplyId;
    private String replyArchiveId;
    private String replyName;
    private String toReplyArchiveId;
    private String toReplyName;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentReplyId() {
        return parentReplyId;
    }

    /**
     * Stored as given with no check. Any value other than "0" is read as a reply id, whether or
     * not such a reply exists.
     */
    public void setParentReplyId(String parentReplyId) {
        this.parentReplyId = parentReplyId;
    }

    public String getReplyArchiveId() {
        return replyArchiveId;
    }

    public void setReplyArchiveId(String replyArchiveId) {
        this.replyArchiveId = replyArchiveId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getToReplyArchiveId() {
        return toReplyArchiveId;
    }

    public void setToReplyArchiveId(String toReplyArchiveId) {
        this.toReplyArchiveId = toReplyArchiveId;
    }

    public String getToReplyName() {
        return toReplyName;
    }

    public void setToReplyName(String toReplyName) {
        this.toReplyName = toReplyName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
