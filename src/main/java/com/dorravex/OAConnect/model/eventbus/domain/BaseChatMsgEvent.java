/*
 * Mutable bus event for chat video and note updates. A sender sets eventType to one of the code
 * fields below and fills the video path, time, chat message or note model. A receiver compares
 * eventType against those codes to choose which fields to read.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.note.NoteAnyTimeModel;

public class BaseChatMsgEvent extends BaseEvent {
    private String videoPath;
    public int updateVideoPath = 1;
    public int passVideoInfo = 2;
    public int jsVideoInfo = 3;
    public int updateNoteVideoPath = 4;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    private String videoTime;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Starts at -1, which matches none of the four codes, until setEventType is called.
     */
    private int eventType = -1;

    public BaseChatMessage getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(BaseChatMessage chatMsg) {
        this.chatMsg = chatMsg;
    }

    private BaseChatMessage chatMsg;

    public NoteAnyTimeModel getNoteModel() {
        return noteModel;
    }

    public void setNoteModel(NoteAnyTimeModel noteModel) {
        this.noteModel = noteModel;
    }

    private NoteAnyTimeModel noteModel;
}
