/*
 * Carries one newly added quick note to event subscribers in noteModel; no type code is passed to
 * BaseEvent.
 */
package com.dorravex.OAConnect.model.eventbus.domain.contacts;

import com.dorravex.OAConnect.model.eventbus.domain.BaseEvent;
import com.dorravex.OAConnect.model.note.NoteAnyTimeModel;

/**
 * 新增随手记
 */
public class AddNoteEvent extends BaseEvent {
    public NoteAnyTimeModel noteModel;

    public AddNoteEvent(NoteAnyTimeModel noteModel) {
        this.noteModel = noteModel;
    }
}
