/*
 * Maps the trend event codes "1" to "5" to constants, each carrying a display title and its code.
 */
package com.dorravex.OAConnect.model.circle;

public enum circle_trend_TypeEnum {
	NoteToComment("评论了","1"),
	NoteToPraise("赞了","2"),
	CommentToReply("赞了","3"),
	CommentToPraise("回复了","4"),
	ReplyToReply("回复了","5");
	
	String title="";
	String value="";
	circle_trend_TypeEnum(String title,String value){
		this.title = title;
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	public String getTitle() {
		return title;
	}
	
	/**
	 * Scans the constants in order for the first one whose code equals svaule; an unknown or null
	 * code gives NoteToPraise. For example, "4" gives CommentToPraise and "9" gives NoteToPraise.
	 */
	public static circle_trend_TypeEnum setCircle_trend_TypeEnum(String svaule){
		circle_trend_TypeEnum type=NoteToPraise;
		for(circle_trend_TypeEnum x : circle_trend_TypeEnum.values()){
			if(x.getValue().equals(svaule)){
				type=x;
				break;
			}
		}
		return type;
	}
	
}
