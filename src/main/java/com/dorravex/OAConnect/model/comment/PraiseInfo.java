/*
 * Holds one user who praised a comment, with archive id, nickname, icon and the time of the
 * praise. It serves both the praise list of a comment detail and the attrs of a praise reply.
 * Fields start null and are plain get/set pairs.
 */
package com.dorravex.OAConnect.model.comment;

import java.io.Serializable;

/**
 * 评论点赞人（015006 的 praiseInfo 列表项，015003 的 attrs）
 */
public class PraiseInfo implements Serializable {
    /**
     * Fixed, so serialized forms stay readable when only methods change.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String archiveId;
    private String nickName;
    private String headIcon;
    private String createDate;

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

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
