/*
 * Top-level model of a JSON message body: a type, an optional child type, a title, a list of item
 * models and an optional card model. Items are read either whole, by position or as a single sole
 * item.
 */
package com.dorravex.OAConnect.model.chat;

import com.dorravex.OAConnect.data.MsgDataJsonChildTypeEnum;
import com.dorravex.OAConnect.data.MsgDataJsonEnum;

import java.io.Serializable;
import java.util.List;

public class MsgDataJsonModel implements Serializable {
    public MsgDataJsonEnum type;
    public MsgDataJsonChildTypeEnum childType;
    public String title = "";
    /**
     * Null until setData is called; both getDataModel variants tolerate that by returning null.
     */
    List<MsgDataJsonItemBaseModel> data;
    MsgDataJsonItemCardModel card_data;

    public void setType(MsgDataJsonEnum type) {
        this.type = type;
    }

    public MsgDataJsonEnum getType() {
        return type;
    }

    public void setChildType(MsgDataJsonChildTypeEnum childType) {
        this.childType = childType;
    }

    public MsgDataJsonChildTypeEnum getChildType() {
        // An unset child type reads as other, never null.
        return childType != null ? childType : MsgDataJsonChildTypeEnum.other;
    }

    public void setData(List<MsgDataJsonItemBaseModel> data) {
        this.data = data;
    }

    public List<MsgDataJsonItemBaseModel> getData() {
        return data;
    }

    public MsgDataJsonItemBaseModel getDataModel() {
        // Returns an item only when the list holds exactly one. Sizes 0 or 3 both give null.
        return data != null && data.size() > 0 && data.size() == 1 ? data.get(0) : null;
    }

    public MsgDataJsonItemBaseModel getDataModel(int index) {
        // index must be non-negative; a negative index passes the size check and List.get throws
        // IndexOutOfBoundsException.
        return data != null && index < data.size() ? data.get(index) : null;
    }

    public void setCardData(MsgDataJsonItemCardModel cardData) {
        card_data = cardData;
    }

    public MsgDataJsonItemCardModel getCardData() {
        return card_data;
    }

}
