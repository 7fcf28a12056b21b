/*
 * Carries an appraisal change through the event bus on top of the common mid, content, time and
 * type fields of MsgEvent. Four constructors fill different subsets of the public fields. Any
 * field a constructor does not take stays null, so a receiver must check appraiseType and
 * appraiseDataType before reading reply data.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import com.dorravex.OAConnect.model.appraise.AppraiseReviewInfo;

import java.util.Date;

public class AppraiseMsgEvent extends MsgEvent {
    public AppraiseInfo appraiseInfo;
    public AppraiseType appraiseType;
    public AppraiseDataType appraiseDataType;
    public String replyId;
    public String replyContent;
    public AppraiseReviewInfo clickReplyInfo;
    public AppraiseNoteSource appraiseNoteSource;
    /**
     * Tells a praise action from a comment action. Only the eleven-argument constructor sets it;
     * the other constructors leave it null.
     */
    public enum AppraiseDataType {
        Praise,Comment;
    }
    public enum AppraiseNoteSource {
        AppraiseDetailsActivity,AppraiseAllActivity
    }
    public enum AppraiseType {
        Service,Shop
    }
    public AppraiseMsgEvent(String mid, String content, Date datetime, int type, AppraiseInfo appraiseInfo, AppraiseType appraiseType) {
        super(mid, content, datetime, type);
        this.appraiseInfo = appraiseInfo;
        this.appraiseType = appraiseType;
    }

    public AppraiseMsgEvent(String mid, String content, Date datetime, int type, AppraiseInfo appraiseInfo, AppraiseType appraiseType,AppraiseNoteSource appraiseNoteSource) {
        super(mid, content, datetime, type);
        this.appraiseInfo = appraiseInfo;
        this.appraiseType = appraiseType;
        this.appraiseNoteSource = appraiseNoteSource;
    }

    /**
     * Used for reply and praise actions, this constructor sets every appraisal field, including
     * the reply id, the reply text and the reply that was clicked.
     */
    public AppraiseMsgEvent(String mid, String content, Date datetime, int type, String replyId,String replyContent,AppraiseReviewInfo clickReplyInfo,AppraiseInfo appraiseInfo,AppraiseType appraiseType,AppraiseNoteSource appraiseNoteSource,AppraiseDataType appraiseDataType) {
        super(mid, content, datetime, type);
        this.replyId = replyId;
        this.replyContent = replyContent;
        this.clickReplyInfo = clickReplyInfo;
        this.appraiseInfo = appraiseInfo;
        this.appraiseType = appraiseType;
        this.appraiseNoteSource = appraiseNoteSource;
        this.appraiseDataType = appraiseDataType;
    }

    /**
     * Only the appraisal category is set here; appraiseInfo and all reply fields stay null.
     */
    public AppraiseMsgEvent(String mid, String content, Date datetime, int type,AppraiseType appraiseType) {
        super(mid, content, datetime, type);
        this.appraiseType = appraiseType;
    }
}
