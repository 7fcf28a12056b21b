package com.dorravex.OAConnect.model.note;

import android.text.TextUtils;
import com.dorravex.OAConnect.model.base.BaseModel;

/**
 * 随手记。image holds the image URLs joined by ",". Two notes are equal when their noteId is equal.
 */
public class NoteAnyTimeModel extends BaseModel {
    public String noteId;
    public String archiveId;
    public String content;
    public String image;
    public String video;
    public String videoCover;
    public String videoPath;// 本地视频路径
    public String datetime;
    public String lat;
    public String lng;
    public String address;
    public int noteType;

    /**
     * Row kind of the note list: 2 video, 1 images, 0 text only.
     */
    public int getContentType() {
        if (!TextUtils.isEmpty(video)) {
            return 2;
        }
        if (!TextUtils.isEmpty(image)) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteAnyTimeModel)) {
            return false;
        }
        String other = ((NoteAnyTimeModel) o).noteId;
        return noteId == null ? other == null : noteId.equals(other);
    }

    @Override
    public int hashCode() {
        return noteId == null ? 0 : noteId.hashCode();
    }
}
