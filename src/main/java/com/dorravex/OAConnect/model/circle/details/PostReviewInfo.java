/*
 * Holds one comment on a post with its replies, praise list and praise state, plus the reply the
 * user tapped. Identity rests only on id, through equals and hashCode. Lists and sets therefore
 * treat two instances with the same id as one comment, even when their text, praise count or
 * replies differ.
 */
package com.dorravex.OAConnect.model.circle.details;

import java.util.List;

/**
 * 帖子评论。Field names are the keys of the "comment" list in the post detail reply (read with Gson).
 * clickReplyInfo is local only: the reply the user tapped to answer. Two comments are equal when
 * their id is equal.
 */
public class PostReviewInfo {
    private String id;
    private String postId;
    private String archiveId;
    private String nickName;
    private String headIcon;
    private String content;
    private String createDate;
    private int praiseTotal;
    private boolean isPraised;
    private List<PostReviewReplyInfo> postReplyVos;
    private List<PostPraiseInfo> praiseList;
    private PostReviewReplyInfo clickReplyInfo;

    /**
     * Matches any PostReviewInfo, subclasses included, whose id equals this one. Two comments that
     * both have a null id are equal, so comments without ids all compare equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PostReviewInfo)) {
            return false;
        }
        String other = ((PostReviewInfo) o).id;
        return id == null ? other == null : id.equals(other);
    }

    /**
     * Keeps the equals contract: equal ids give equal hashes, and a null id hashes to 0. Changing
     * id while the object is in a HashSet or is a HashMap key leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    /**
     * getName and setName use the nickName field, which is the key Gson reads.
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

    public int getPraiseTotal() {
        return praiseTotal;
    }

    public void setPraiseTotal(int praiseTotal) {
        this.praiseTotal = praiseTotal;
    }

    /**
     * isPraised and praiseTotal are separate fields. Setting one leaves the other unchanged, so a
     * praise toggle can leave the count and the flag out of step.
     */
    public boolean isPraised() {
        return isPraised;
    }

    public void setPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }

    public List<PostReviewReplyInfo> getPostReplyVos() {
        return postReplyVos;
    }

    public void setPostReplyVos(List<PostReviewReplyInfo> postReplyVos) {
        this.postReplyVos = postReplyVos;
    }

    public void setPraiseList(List<PostPraiseInfo> praiseList) {
        this.praiseList = praiseList;
    }

    public PostReviewReplyInfo getClickReplyInfo() {
        return clickReplyInfo;
    }

    /**
     * clickReplyInfo plays no part in equals or hashCode, so setting it never changes the
     * comment's identity.
     */
    public void setClickReplyInfo(PostReviewReplyInfo clickReplyInfo) {
        this.clickReplyInfo = clickReplyInfo;
    }
}
