/*
 * Holds one user who praised a post: archive id, nickname and head icon.
 */
package com.dorravex.OAConnect.model.circle.details;

/**
 * 帖子点赞人
 */
public class PostPraiseInfo {
    private String archiveId;
    private String nickName;
    private String headIcon;

    public String getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    /**
     * The name accessors read and write the nickName field, so Gson, which goes by field names
     * when it fills a comment's praiseList, uses the key nickName, not name.
     */
    public String getName() {
        return nickName;
    }

    public void setName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }
}
