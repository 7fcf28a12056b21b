/*
 * Outer wrapper holding one PostDetailsInfo under postDetail, the nesting that
 * PostInfo.getPostContentJson walks in JSON.
 */
package com.dorravex.OAConnect.model.circle.details;

public class PostDetailsBaseInfo {
    private PostDetailsInfo postDetail;

    public PostDetailsInfo getPostDetail() {
        return postDetail;
    }

    public void setPostDetail(PostDetailsInfo postDetail) {
        this.postDetail = postDetail;
    }
}
