/*
 * Holds the fields shared by every nxin message and normalizes the sender and recipient addresses.
 * Setters store raw values, and getTo and getFrom rewrite them on each read into full JIDs on
 * ApiConfig.imServerHost. Addresses on ApiConfig.imDbnHost are mapped over to that server host.
 * Content, media and location fields are plain strings that the packet classes Base64-encode when
 * serializing.
 */
package com.dorravex.OAConnect.im.message.nxin;

import com.dorravex.OAConnect.data.config.ApiConfig;

public abstract class NxinMessageBase {
	private String to = "";
	private String from = "";
	private String packetID = "";
	
	private String content = "";
	private String url = "";
	private String property = "";
	private String lng = "";
	private String lat = "";
	private String size = "";
	/**
	 * Unlike the other strings, height and width start as null.
	 */
	private String height;
	private String width;
	/**
	 * Must be set before serialization; the packet subclasses set it in their constructors.
	 */
	private NxinChatMessageBodyStyle bodyStyle;
	private NxinChatMessageTypeEnum type;
	
	public void setPacketID(String _packetID) {
		this.packetID = _packetID;
	}
	public String getPacketID() {
		return this.packetID;
	}
	
	public void setTo(String _to) {
		this.to = _to;
	}
	public String getTo() {
		String to_temp = this.to;
		String imServerJID = "@" + ApiConfig.imServerHost;
		String imDbnServerJID = "@" + ApiConfig.imDbnHost;
		// Example: "alice" becomes "alice@" plus imServerHost, and "alice@" plus imDbnHost becomes
		// the same. An address already containing imServerHost, or equal to componentPackage or
		// the bare server host, is returned as is. The dbn host is tested first.
		if(!(to_temp.equals(ApiConfig.componentPackage) || to_temp.equals(ApiConfig.imServerHost)))
		{
			if(to_temp.contains(ApiConfig.imDbnHost))
				to_temp = to_temp.replace(imDbnServerJID, "") + imServerJID;
			else if(to_temp.contains(ApiConfig.imServerHost))
				to_temp = to_temp;
			else
				to_temp = to_temp + imServerJID;			
		}
		return to_temp;
	}
	public String getFrom() {
		String from_temp = this.from;
		String imServerJID = "@" + ApiConfig.imServerHost;
		String imDbnServerJID = "@" + ApiConfig.imDbnHost;
		// Same rewrite as getTo, except that only componentPackage is exempt, so a bare server
		// host gets "@" plus the host appended.
		if(!from_temp.equals(ApiConfig.componentPackage))
		{
			if(from_temp.contains(ApiConfig.imDbnHost))
				from_temp = from_temp.replace(imDbnServerJID, "") + imServerJID;
			else if(from_temp.contains(ApiConfig.imServerHost))
				from_temp = from_temp;
			else
				from_temp = from_temp + imServerJID; 
		}
		return from_temp;
	}
	public void setFrom(String _from) {
		this.from = _from;
	}
	public void setContent(String _content) {
		this.content = _content;
	}
	public String getContent() {
		return this.content;
	}
	public String getUrl() {
		return this.url;
	}
	public void setUrl(String _url) {
		this.url = _url;
	}
	public void setBodyStyle(NxinChatMessageBodyStyle _bodyStyle) {
		this.bodyStyle = _bodyStyle;
	}
	public NxinChatMessageBodyStyle getBodyStyle() {
		return this.bodyStyle;
	}
	public void setType(NxinChatMessageTypeEnum _type) {
		this.type = _type;
	}
	public NxinChatMessageTypeEnum getType() {
		// A null type reads as received, so the type checks in fillAttributes never see null.
		return this.type != null ? this.type : NxinChatMessageTypeEnum.received;
	}
	public void setProperty(String _property) {
		this.property = _property;
	}
	public String getProperty() {
		return this.property;
	}
	public void setLng(String _lng) {
		this.lng = _lng;
	}
	public String getLng() {
		return this.lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	
	
}
