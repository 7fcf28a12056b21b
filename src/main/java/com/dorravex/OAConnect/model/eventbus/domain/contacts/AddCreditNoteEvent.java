/*
 * Carries one edited credit entry to event subscribers in the public noteModel field; no type code
 * reaches BaseEvent.
 */
package com.dorravex.OAConnect.model.eventbus.domain.contacts;

import com.dorravex.OAConnect.model.eventbus.domain.BaseEvent;
import com.dorravex.OAConnect.model.note.NoteCreditModel;

/**
 * 编辑后的赊销记录
 */
public class AddCreditNoteEvent extends BaseEvent {
    public NoteCreditModel noteModel;

    public AddCreditNoteEvent(NoteCreditModel noteModel) {
        this.noteModel = noteModel;
    }
}
