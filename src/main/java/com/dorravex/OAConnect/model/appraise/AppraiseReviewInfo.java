/*
 * Holds one reply in an appraisal's comment thread, with a getter and setter per field. Replies
 * link into a tree: a reply's parentId holds the replyId of the reply it answers. The from and to
 * pairs keep each party's id alongside a name. It is Serializable, so a reply can be passed in
 * serialized form.
 */
package com.dorravex.OAConnect.model.appraise;

import java.io.Serializable;

/**
 * 评价的评论回复。fromXxx is the one who writes, toXxx the one answered; an empty parentId marks a
 * reply to the appraisal itself, otherwise the replyId it answers.
 */
public class AppraiseReviewInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * replyId is the key that other replies store in their parentId.
     */
    private String replyId;
    /**
     * Every string field here starts as null rather than "", so a getter returns null until its
     * setter has run.
     */
    private String parentId;
    private String fromId;
    private String fromName;
    private String toId;
    private String toName;
    private String content;

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
