/*
 * Models the body of a card message: top title, centre text and image, bottom text and title, a
 * link, a function kind and an extra expand string. Getters for the text fields and the link
 * return "" in place of values StringUtil.notEmpty rejects. The centre bottom text is also passed
 * through StringUtil.stringFilter. The nested enum maps stored integer codes back to function
 * kinds.
 */
package com.dorravex.OAConnect.model.chat;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

/**
 * 卡片消息体
 */

public class MsgDataJsonItemCardModel extends MsgDataJsonItemBaseModel implements Serializable {
    public String topTitle = "";
    public String centerTopTxt = "";
    public String centerImgUrl = "";
    public String centerBottomTxt = "";
    public String bottomTitle = "";

    /**
     * Starts at defalut, so a card whose function is never set reports that constant rather than
     * null.
     */
    private function_enum function = function_enum.defalut;
    private String expand = "";

    public function_enum getFunction() {
        return function;
    }

    public void setFunction(function_enum function) {
        this.function = function;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public String getTopTitle() {
        return StringUtil.notEmpty(topTitle) ? topTitle : "";
    }

    public void setCenterTopTxt(String centerTopTxt) {
        this.centerTopTxt = centerTopTxt;
    }

    public String getCenterTopTxt() {
        return StringUtil.notEmpty(centerTopTxt) ? centerTopTxt : "";
    }

    public void setCenterImgUrl(String centerImgUrl) {
        this.centerImgUrl = centerImgUrl;
    }

    public String getCenterImgUrl() {
        return StringUtil.notEmpty(centerImgUrl) ? centerImgUrl : "";
    }

    public void setCenterBottomTxt(String centerBottomTxt) {
        this.centerBottomTxt = centerBottomTxt;
    }

    public String getCenterBottomTxt() {
        // Only this getter filters its text; the other getters return the stored value as is.
        return StringUtil.notEmpty(centerBottomTxt) ? StringUtil.stringFilter(centerBottomTxt) : "";
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    public String getBottomTitle() {
        return StringUtil.notEmpty(bottomTitle) ? bottomTitle : "";
    }


    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        // Overrides the base accessor so the inherited url field reads as "" when empty.
        return StringUtil.notEmpty(url) ? url : "";
    }


    /**
     * Each constant carries an integer code used to look it up.
     */
    public enum function_enum implements Serializable{
        defalut(0), audio(1), txt_audio(2);
        int _value;

        private function_enum(int value) {
            this._value = value;
        }

        /**
         * Scans the constants in declaration order and returns the first whose code equals value.
         * For example, 2 yields txt_audio, while 5 or -1 match nothing and fall back to defalut,
         * so the result is never null.
         */
        public static function_enum getFunctionEnum(int value) {
            function_enum[] appFunctionEnum = function_enum.values();
            for (function_enum function_enum : appFunctionEnum) {
                if (value == function_enum._value)
                    return function_enum;
            }

            return function_enum.defalut;
        }

    }
}
