/*
 * Groups one post with its praise entries and its comments. Each getter returns the stored
 * reference, which is null until the matching setter runs. The field names postDetail and post
 * match the JSON keys that PostInfo.getPostContentJson descends through.
 */
package com.dorravex.OAConnect.model.circle.details;

import java.util.List;

public class PostDetailsInfo {
    private PostInfo post;
    private List<PostPraiseInfo> praise;
    private List<PostReviewInfo> comment;

    public PostInfo getPost() {
        return post;
    }

    public void setPost(PostInfo post) {
        this.post = post;
    }

    public List<PostPraiseInfo> getPraise() {
        return praise;
    }

    public void setPraise(List<PostPraiseInfo> praise) {
        this.praise = praise;
    }

    public List<PostReviewInfo> getComment() {
        return comment;
    }

    public void setComment(List<PostReviewInfo> comment) {
        this.comment = comment;
    }
}
