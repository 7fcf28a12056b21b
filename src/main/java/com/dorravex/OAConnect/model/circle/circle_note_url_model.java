/*
 * Carries the preview for a post link: an icon, a share summary, a site and a further summary
 * text. All four default to empty strings and are serialized under a fixed version id.
 */
package com.dorravex.OAConnect.model.circle;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

/**
 * 帖子连接描述
 */
public class circle_note_url_model implements Serializable {
	
	private static final long serialVersionUID = 8401683476477215398L;
	private String shareicon="";
	private String sharesummary="";
	private String sharesite="";
	private String summary="";
	
	/**
	 * Only the icon has a fallback: an empty value reads as "test", while the other getters return
	 * the stored string unchanged.
	 */
	public String getShareIcon() {
		return StringUtil.empty(shareicon)?"test":shareicon;
	}
	public void setShareIcon( String icon) {
		this.shareicon = icon;
	}
	public String getShareSummary() {
		return sharesummary;
	}
	public void setShareSummary(String sharesummary) {
		this.sharesummary = sharesummary;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getShareSite() {
		return sharesite;
	}
	public void setShareSite(String sharesite) {
		this.sharesite = sharesite;
	}
}
