/*
 * Wraps a list of post comments; commentList stays null until setCommentList is called.
 */
package com.dorravex.OAConnect.model.circle.details;

import java.util.List;

public class CirclePostReviewDetailsInfo {
    private List<PostReviewInfo> commentList;

    public List<PostReviewInfo> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<PostReviewInfo> commentList) {
        this.commentList = commentList;
    }
}
