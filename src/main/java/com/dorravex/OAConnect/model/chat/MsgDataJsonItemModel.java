/*
 * Models one item of a JSON message body, adding image, JID, size, card and function fields to the
 * base item. Most getters replace values that StringUtil.notEmpty rejects with a fixed fallback.
 * The fallback is "" for text, the string "null" for imgurl, "0" for size and CardTypeEnum.user
 * for the card type. The date timer, function and big image accessors return the stored value
 * unchanged.
 */
package com.dorravex.OAConnect.model.chat;

import com.dorravex.OAConnect.data.CardTypeEnum;
import com.dorravex.OAConnect.data.MsgDataJsonDataFunctionEnum;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class MsgDataJsonItemModel extends MsgDataJsonItemBaseModel implements Serializable {
    public String isimg = "";
    public String imgurl = "";
    public String jid = "";
    public String size = "0";
    /**
     * Starts null; getCardType hides that by returning CardTypeEnum.user.
     */
    public CardTypeEnum cardType;
    public String cardID = "";
    /**
     * No default, so getFunction returns null until setFunction is called.
     */
    public MsgDataJsonDataFunctionEnum function;
    public String bigImg = "";

    public void settitle(String title) {
        this.title = title;
    }

    public String gettitle() {
        return StringUtil.notEmpty(this.title) ? this.title : "";
    }

    public void setcontent(String content) {
        this.content = content;
    }

    public String getcontent() {
        return StringUtil.notEmpty(this.content) ? this.content : "";
    }

    public void setisimg(String isimg) {
        this.isimg = isimg;
    }

    public String getisimg() {
        return StringUtil.notEmpty(this.isimg) ? this.isimg : "";
    }

    public void seturl(String url) {
        this.url = url;
    }

    public String geturl() {
        return StringUtil.notEmpty(this.url) ? this.url : "";
    }

    public void setimgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getimgurl() {
        // The fallback here is the four-letter text "null", not an empty string or a null
        // reference, so callers comparing to "" will not match.
        return StringUtil.notEmpty(this.imgurl) ? this.imgurl : "null";
    }

    public void setjid(String jid) {
        this.jid = jid;
    }

    public String getjid() {
        return StringUtil.notEmpty(this.jid) ? this.jid : "";
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        // Mirrors the field default, so an empty size still reads as "0" and can be parsed as a
        // number.
        return StringUtil.notEmpty(this.size) ? this.size : "0";
    }

    public void setCardTyp(CardTypeEnum cardType) {
        this.cardType = cardType;
    }

    public CardTypeEnum getCardType() {
        // The notEmpty check is applied to the enum value; an unset cardType reads as user.
        return StringUtil.notEmpty(this.cardType) ? this.cardType : CardTypeEnum.user;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getCardID() {
        return StringUtil.notEmpty(this.cardID) ? this.cardID : "";
    }

    @Override
    public void setDateTimer(String dateTimer) {
        this.dateTimer = dateTimer;
    }

    @Override
    public String getDateTimer() {
        // Returned without a fallback, so it may be null.
        return this.dateTimer;
    }

    public void setFunction(MsgDataJsonDataFunctionEnum function) {
        this.function = function;
    }

    public MsgDataJsonDataFunctionEnum getFunction() {
        return function;
    }

    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }
}
