/*
 * Holds a full image and an optional smaller image for one post image entry.
 */
package com.dorravex.OAConnect.model.circle.details;

public class PostImageInfo {
    private String postImage;
    private String smallImage;

    public String getPostImage() {
        return postImage;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public String getSmallImage() {
        // Falls back to postImage when smallImage is null or empty, so a caller gets some image
        // whenever postImage is set.
        return smallImage != null && !smallImage.equals("") ? smallImage : postImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }
}
