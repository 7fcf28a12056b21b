/*
 * Holds one reply to an article comment: author, text, time, and the reply it answers through the
 * three parent fields. Fields start null and are plain get/set pairs, so nothing ties
 * parentReplyId to parentArchiveId and parentNickName. Setting one of them leaves the other two as
 * they were.
 */
package com.dorravex.OAConnect.model.comment;

import java.io.Serializable;

/**
 * 评论回复（015006 的 replyInfo 列表项，015002 的 attrs）。parentArchiveId, parentNickName and
 * parentReplyId name the reply this one answers; they are empty for a reply to the comment itself.
 */
public class ReplyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String archiveId;
    private String nickName;
    private String headIcon;
    private String content;
    private String createDate;
    /**
     * A new object holds null here, not the empty string that marks a reply to the comment itself.
     * Since "".equals(null) is false, an emptiness test with equals reads a new object as neither
     * a direct reply nor a reply to a reply.
     */
    private String parentReplyId;
    private String parentArchiveId;
    private String parentNickName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getParentReplyId() {
        return parentReplyId;
    }

    public void setParentReplyId(String parentReplyId) {
        this.parentReplyId = parentReplyId;
    }

    public String getParentArchiveId() {
        return parentArchiveId;
    }

    public void setParentArchiveId(String parentArchiveId) {
        this.parentArchiveId = parentArchiveId;
    }

    public String getParentNickName() {
        return parentNickName;
    }

    public void setParentNickName(String parentNickName) {
        this.parentNickName = parentNickName;
    }
}
