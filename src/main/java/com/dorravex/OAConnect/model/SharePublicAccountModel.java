/*
 * Carries the content to share (title, text, image address, link, kind and target channel) through
 * getters and setters. Their names keep the lower-case field spelling, as in gettitle and geturl,
 * and imgurl is also public. It is Serializable, so the whole object can be passed in serialized
 * form.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.data.ChannelTypeEnum;
import java.io.Serializable;

/**
 * 分享内容（网页、公共号文章、图片）。shareType 2 shares an image (only imgurl is set), 3 a page
 * requested by a web page; channel names the target, ALL lets the user choose.
 */
public class SharePublicAccountModel implements Serializable {
    /**
     * A fixed version id keeps copies serialized earlier readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    public String imgurl;
    private String url;
    /**
     * Starts at 0 until setShareType is called.
     */
    private int shareType;
    /**
     * Because the default is ALL, a caller sets a channel only to fix the target.
     */
    private ChannelTypeEnum channel = ChannelTypeEnum.ALL;

    public String gettitle() {
        return title;
    }

    public void settitle(String title) {
        this.title = title;
    }

    public String getcontent() {
        return content;
    }

    public void setcontent(String content) {
        this.content = content;
    }

    public String getimgurl() {
        return imgurl;
    }

    public void setimgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public ChannelTypeEnum getChannel() {
        return channel;
    }

    public void setChannel(ChannelTypeEnum channel) {
        this.channel = channel;
    }
}
