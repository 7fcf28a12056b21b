/*
 * Holds one entry in a praise list, an archiveId and a nick name; two entries are equal when their
 * archiveId matches, whatever the nick name.
 */
package com.dorravex.OAConnect.model.appraise;

import java.io.Serializable;

/**
 * 点赞人信息
 */

public class AppraisePraiseInfo implements Serializable{

    private String archiveId;//用户ID
    private String nickName;//用户昵称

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppraisePraiseInfo that = (AppraisePraiseInfo) o;

        // Because only archiveId counts, contains or remove on a praise list matches an entry for
        // the same id even when the nick name differs; archiveId must be non-null here.
        return archiveId.equals(that.archiveId);

    }

    @Override
    public int hashCode() {
        return archiveId.hashCode();
    }
}
