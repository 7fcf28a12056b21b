/*
 * Event for a praise or reply inside the review details screen, and its single constructor sets
 * every field. Its nested enums are separate types from the same-named enums in
 * CircleNoteMsgEvent, so values of one cannot be assigned to the other.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import com.dorravex.OAConnect.model.circle.details.PostReviewInfo;
import com.dorravex.OAConnect.model.circle.details.PostReviewReplyInfo;

import java.util.Date;

public class CircleReviewDetailsMsgEvent extends MsgEvent {
    public PostReviewReplyInfo clickReplyInfo;
    public CircleDataType dataType;//操作数据的类型
    /**
     * 回复的Id
     */
    public String id;
    public PostReviewInfo reviewInfo;
    public String replyContent;
    public CircleNoteSource source;


    public enum CircleNoteSource {
        CircleReviewDetails
    }

    public enum CircleDataType {
        Praise,Reply
    }

    /**
     * Stores each argument as given; no argument is checked.
     */
    public CircleReviewDetailsMsgEvent(String mid, String content, Date datetime, int type, String id,String replyContent,PostReviewInfo reviewInfo,PostReviewReplyInfo clickReplyInfo,CircleNoteSource source,CircleDataType dataType) {
        super(mid, content, datetime, type);
        this.id = id;
        this.replyContent = replyContent;
        this.reviewInfo = reviewInfo;
        this.clickReplyInfo = clickReplyInfo;
        this.source = source;
        this.dataType = dataType;
    }
}
