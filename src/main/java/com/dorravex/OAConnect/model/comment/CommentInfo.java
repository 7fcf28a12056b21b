/*
 * Holds one article comment with its author, text, time and whether the current user praised it.
 * It is Serializable with a fixed serialVersionUID, so older serialized forms stay readable as
 * long as the field types stay compatible.
 */
package com.dorravex.OAConnect.model.comment;

import java.io.Serializable;

/**
 * 文章评论（015006 的 commentInfo）。title is the title of the article commented on; createDate is
 * epoch milliseconds as text.
 */
public class CommentInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String archiveId;
    private String nickName;
    private String headIcon;
    private String content;
    private String createDate;
    private boolean isPraised;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    /**
     * Kept as text. Parsing it as milliseconds with Long.parseLong succeeds for "123" but throws
     * on "" or null.
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public boolean isPraised() {
        return isPraised;
    }

    /**
     * Only the flag changes; this class has no praise count to keep in step.
     */
    public void setPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }
}
