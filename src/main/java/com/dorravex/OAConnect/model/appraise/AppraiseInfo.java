/*
 * Holds one user's comment on a work: author details, text, score, flags, praise and reply lists,
 * and attached images. The image helpers turn the stored image models into plain URL lists, and
 * getSmallImages falls back to the large URLs for short lists. Equality and hashing use only
 * commentId and archiveId, so both must be non-null before an instance is compared or put in a
 * hash-based collection. The three lists start empty, but their setters accept null, and the image
 * helpers then return null.
 */
package com.dorravex.OAConnect.model.appraise;

import com.dorravex.OAConnect.model.server.ZntMyServerImageModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论内容
 */

public class AppraiseInfo implements Serializable{

    private String commentId;//评论ID
    private String archiveId;//作品ID
    private String headIcon;//用户头像
    private String name;//姓名
    private String createDate;//评论日期
    private float score;//分享评分
    private String content;//评论文本
    private boolean isPraised;//是否已赞
    private boolean isDelete;//是否是删除状态
    private int imgTotal;//图片总数

    /**
     * Both count pairs are plain stored values; nothing here keeps a real total and its matching
     * temp total in step, so each must be updated on its own.
     */
    private int zanTotal;//真实点赞人数
    private int commentTotal;//真实评论人数
    private int tempZanTotal;//点赞人数
    private int tempCommentTotal;//评论人数

    /**
     * The lists start empty, so their getters return a non-null list unless a setter has stored
     * null.
     */
    private List<AppraisePraiseInfo> praiseList = new ArrayList<>();//点赞列表
    private List<AppraiseReviewInfo> reviewList = new ArrayList<>();//评论列表
    private List<ZntMyServerImageModel> imgList = new ArrayList<>();//评论图片列表

    private boolean isAnimation = false;//点赞动画

    /**
     * Holds the reply that was tapped, or null until setClickReplyInfo is called.
     */
    private AppraiseReviewInfo clickReplyInfo;//点击点赞详情中的评论

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public boolean isPraised() {
        return isPraised;
    }

    public void setPraised(boolean praised) {
        isPraised = praised;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public int getImgTotal() {
        return imgTotal;
    }

    public void setImgTotal(int imgTotal) {
        this.imgTotal = imgTotal;
    }

    public int getZanTotal() {
        return zanTotal;
    }

    public void setZanTotal(int zanTotal) {
        this.zanTotal = zanTotal;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public int getTempZanTotal() {
        return tempZanTotal;
    }

    public void setTempZanTotal(int tempZanTotal) {
        this.tempZanTotal = tempZanTotal;
    }

    public int getTempCommentTotal() {
        return tempCommentTotal;
    }

    public void setTempCommentTotal(int tempCommentTotal) {
        this.tempCommentTotal = tempCommentTotal;
    }

    public List<AppraisePraiseInfo> getPraiseList() {
        return praiseList;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show up here.
     */
    public void setPraiseList(List<AppraisePraiseInfo> praiseList) {
        this.praiseList = praiseList;
    }

    public List<AppraiseReviewInfo> getReviewList() {
        return reviewList;
    }

    public void setReviewList(List<AppraiseReviewInfo> reviewList) {
        this.reviewList = reviewList;
    }

    public List<ZntMyServerImageModel> getImgList() {
        return imgList;
    }

    /**
     * Passing null makes getBigImages and getSmallImages return null instead of a list.
     */
    public void setImgList(List<ZntMyServerImageModel> imgList) {
        this.imgList = imgList;
    }

    /**
     * Builds a new list on each call, in the same order as imgList, so changing the result does
     * not change the stored images.
     */
    public List<String> getBigImages() {
        if (imgList == null) return null;
        List<String> bigImageList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            bigImageList.add(imgList.get(i).getBigImage());
        }
        return bigImageList;
    }

    public List<String> getSmallImages() {
        if (imgList == null) return null;
        List<String> smallImageList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            smallImageList.add(imgList.get(i).getSmallImage());
        }
        // For zero or one image the large URLs are used instead: with images [a], the result is
        // [a.big] rather than [a.small], and with no images it is an empty list; with three images
        // the three small URLs are kept.
        if (smallImageList.size() <= 1){
            smallImageList = getBigImages();
        }
        return smallImageList;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }

    public AppraiseReviewInfo getClickReplyInfo() {
        return clickReplyInfo;
    }

    public void setClickReplyInfo(AppraiseReviewInfo clickReplyInfo) {
        this.clickReplyInfo = clickReplyInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppraiseInfo that = (AppraiseInfo) o;

        // commentId must be non-null on this side or equals throws; a null on the other side only
        // gives false.
        if (!commentId.equals(that.commentId)) return false;
        return archiveId.equals(that.archiveId);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash the same: result = 31 *
        // commentId.hashCode() + archiveId.hashCode().
        int result = commentId.hashCode();
        result = 31 * result + archiveId.hashCode();
        return result;
    }
}
