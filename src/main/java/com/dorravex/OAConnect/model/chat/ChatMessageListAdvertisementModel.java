/*
 * Holds one advertisement entry for the chat message list: an image address, a target address and
 * a state, all plain strings that start empty except the state, which starts as "0".
 */
package com.dorravex.OAConnect.model.chat;

public class ChatMessageListAdvertisementModel  {
	String imageURL = "";
	String URL = "";
	String State = "0";
	public void setImageURL(String string){
		imageURL = string;
	}
	public String getImaeURL(){
		return imageURL;
	}
	public void setURL(String string){
		URL = string;
	}
	public String getURL(){
		return URL;
	}
	
	public void setState(String string){
		State = string;
	}
	public String getState(){
		return State;
	}
}
