/*
 * Holds one user's profile as strings, plus a level number and a few flag fields, and is
 * Serializable so a whole instance can be stored or passed as one object. Setters store values as
 * given, null included. Getters differ in how they treat empty values: some return the field raw,
 * some substitute a literal such as "null", "0" or "", and the getDe* methods run the stored text
 * through StringUtil.DeCodeBase64String. Two getters, getCompleteNickName and getisAuthorized,
 * also write back into their fields, so what those fields hold depends on whether the getter has
 * been called.
 */
package com.dorravex.OAConnect.model;

import android.text.TextUtils;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * Has no initializer, so it stays null until setisAuthorized runs or getisAuthorized replaces
     * an empty value with "0".
     */
    private String isAuthorized;
    private String headIcon = "";
    private String mainUrl = "";
    private String mobilePhone = "";
    private String email = "";
    private String enterpriseName = "";
    private String realName = "";
    private String postionName = "";
    private String departmentName = "";
    private String areaId = "";
    private String areaName = "";
    private String nickname = "";
    private String customerName = "";
    private String sex = "";
    private String authentication = "";
    private String isPublic = "1";//是否企业内网  0:否 1:是
    private String userType = "0";//用户类型  0:本企业内用户 1:外部用户
    private String loginname = "1";
    private String WebLoginUserOCR = "";//用户身份标识
    /**
     * Recomputed from nickname and mobilePhone on every getCompleteNickName call, so this initial
     * value is never what that getter returns.
     */
    private String completeNickName = "0";//1--昵称为空或为默认昵称  0--已设置自定义昵称
    private String netSwitch = "1";//0--记录urlMap 1--不记录urlMap
    private String backgroundImage ="";// 栅格化个人主页图片

    //等级标识
    private int level = 0;//等级数
    private String levelImage = "";//等级标识
    private String levelUrl = "";//等级跳转链接

    private boolean Web_InvMbl = true;
    private String jid = "";

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelImage() {
        return levelImage;
    }

    public void setLevelImage(String levelImage) {
        this.levelImage = levelImage;
    }

    public String getLevelUrl() {
        return levelUrl;
    }

    public void setLevelUrl(String levelUrl) {
        this.levelUrl = levelUrl;
    }

    public void setheadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getheadIcon() {
        // Returns the four-character text "null", not a null reference, whenever
        // StringUtil.notEmpty rejects headIcon, so callers must compare against that text.
        return StringUtil.notEmpty(headIcon) ? headIcon : "null";
    }

    public String getDeheadIcon() {//返回解码后的内容
        String DecodeStr = "";
        try {
            // A null or empty field yields "" without calling the decoder; any other value is
            // passed to StringUtil.DeCodeBase64String.
            DecodeStr = headIcon != null && !headIcon.equals("") ? StringUtil.DeCodeBase64String(headIcon) : "";
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the stored, undecoded value is returned, so a failed decode cannot
            // be told apart from a good one by the result alone.
            DecodeStr = headIcon;
        }
        return DecodeStr;
    }

    public void setmainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getmainUrl() {
        // Same "null" text fallback as getheadIcon.
        return StringUtil.notEmpty(mainUrl) ? mainUrl : "null";
    }

    public void setmobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getmobilePhone() {
        // Falls back to "", unlike the "null" text used by getheadIcon and getmainUrl.
        return StringUtil.notEmpty(mobilePhone) ? mobilePhone : "";
    }

    /**
     * Follows getDeheadIcon: "" for null or empty, decoded text otherwise, and the raw phone value
     * if decoding throws.
     */
    public String getDemobilePhone() {//返回解码后的内容
        String DecodeStr = "";
        try {
            DecodeStr = mobilePhone != null && !mobilePhone.equals("") ? StringUtil.DeCodeBase64String(mobilePhone) : "";
        } catch (Exception e) {
            e.printStackTrace();
            DecodeStr = mobilePhone;
        }
        return DecodeStr;
    }

    public void setemail(String email) {
        this.email = email;
    }

    public String getemail() {
        // No fallback: whatever was set, null included, is returned.
        return email;
    }

    /**
     * Same decode-or-raw steps as getDeheadIcon, applied to email.
     */
    public String getDeemail() {//返回解码后的内容
        String DecodeStr = "";
        try {
            DecodeStr = email != null && !email.equals("") ? StringUtil.DeCodeBase64String(email) : "";
        } catch (Exception e) {
            e.printStackTrace();
            DecodeStr = email;
        }
        return DecodeStr;
    }

    public void setenterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getenterpriseName() {
        return enterpriseName;
    }

    /**
     * Same decode-or-raw steps as getDeheadIcon, applied to enterpriseName.
     */
    public String getDeenterpriseName() {//返回解码后的内容
        String DecodeStr = "";
        try {
            DecodeStr = enterpriseName != null && !enterpriseName.equals("") ? StringUtil.DeCodeBase64String(enterpriseName) : "";
        } catch (Exception e) {
            e.printStackTrace();
            DecodeStr = enterpriseName;
        }
        return DecodeStr;
    }

    public void setrealName(String realName) {
        this.realName = realName;
    }

    public String getrealName() {
        return realName;
    }

    /**
     * Same decode-or-raw steps as getDeheadIcon, applied to realName.
     */
    public String getDerealName() {//返回解码后的内容
        String DecodeStr = "";
        try {
            DecodeStr = realName != null && !realName.equals("") ? StringUtil.DeCodeBase64String(realName) : "";
        } catch (Exception e) {
            e.printStackTrace();
            DecodeStr = realName;
        }
        return DecodeStr;
    }

    public void setpostionName(String postionName) {
        this.postionName = postionName;
    }

    public String getpostionName() {
        return postionName;
    }

    /**
     * Same decode-or-raw steps as getDeheadIcon, applied to postionName.
     */
    public String getDepostionName() {//返回解码后的内容
        String DecodeStr = "";
        try {
            DecodeStr = postionName != null && !postionName.equals("") ? StringUtil.DeCodeBase64String(postionName) : "";
        } catch (Exception e) {
            e.printStackTrace();
            DecodeStr = postionName;
        }
        return DecodeStr;
    }

    public void setdepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getdepartmentName() {
        return departmentName;
    }

    /**
     * Same decode-or-raw steps as getDeheadIcon, applied to departmentName.
     */
    public String getDedepartmentName() {//返回解码后的内容
        String DecodeStr = "";
        try {
            DecodeStr = departmentName != null && !departmentName.equals("") ? StringUtil.DeCodeBase64String(departmentName) : "";
        } catch (Exception e) {
            e.printStackTrace();
            DecodeStr = departmentName;
        }
        return DecodeStr;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setcustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getcustomerName() {
        return customerName;
    }

    public void setAreaId(String AreaID) {
        this.areaId = AreaID;
    }

    public String getAreaId() {
        // An empty area id reads as "0".
        return StringUtil.notEmpty(areaId) ? areaId : "0";
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return StringUtil.notEmpty(this.sex) ? sex : "";
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setisPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getisPublic() {
        // Falls back to "0" although the field starts at "1", so a value set to empty or null
        // reads as "0" rather than the initial value.
        return StringUtil.notEmpty(this.isPublic) ? isPublic : "0";
    }

    public void setuserType(String userType) {
        this.userType = userType;
    }

    public String getuserType() {
        return StringUtil.notEmpty(this.userType) ? userType : "0";
    }

    public void setLoginName(String loginname) {
        this.loginname = loginname;
    }

    public String getLoginName() {
        // As with getisPublic, the fallback "0" differs from the initial "1".
        return StringUtil.notEmpty(this.loginname) ? this.loginname : "0";
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }


    public void setWebLoginUserOCR(String WebLoginUserOCR) {
        this.WebLoginUserOCR = WebLoginUserOCR;
    }

    public String getWebLoginUserOCR() {
        // Same "null" text fallback as getheadIcon.
        return StringUtil.notEmpty(WebLoginUserOCR) ? WebLoginUserOCR : "null";
    }




    public String getCompleteNickName() {
        // A nickname that StringUtil.empty accepts is flagged "1" at once, and the flag is stored
        // in completeNickName before being returned.
        if (StringUtil.empty(nickname)) {
            completeNickName = "1";
        } else {
            String tmp_phone = "";
            // A nickname shorter than 10 characters leaves tmp_phone as "", which cannot match a
            // non-empty phone tail, so it counts as custom ("0").
            if (nickname.length() >= 10) {
                tmp_phone = nickname.substring(5, 10);//截取昵称第6至10位
            }
            String tmp_nickname = "";
            // This checks mobilePhone for null before reading its length, like the getDe* methods.
            if (mobilePhone != null && mobilePhone.length() >= 11) {
                // Uses the stored mobilePhone text, not the getDemobilePhone result; a phone
                // shorter than 11 characters leaves tmp_nickname empty and forces "0".
                tmp_nickname = mobilePhone.substring(mobilePhone.length() - 5, mobilePhone.length());//截取手机号后5位
            }

            // Example: a phone ending in 45678 and the nickname "guest45678" give tmp_phone
            // "45678" (indices 5 to 9), which equals the tail, so the result is "1"; "guest45679"
            // gives "0". The notEmpty check stops two empty strings from counting as a match.
            if (StringUtil.notEmpty(tmp_nickname) && tmp_phone.equals(tmp_nickname)) {//昵称截取部分与手机号的后五位相同（默认昵称）
                completeNickName = "1";
            } else {//不为默认昵称
                completeNickName = "0";
            }
        }
        return completeNickName;
    }


    /**
    *@Description  是否授权好友（0：否 1：是）
    */
    public void  setisAuthorized(String isAuthorized) {
        this.isAuthorized = isAuthorized;
    }
    public String  getisAuthorized() {
        // TextUtils.isEmpty is true for both null and ""; the "0" is written back into the field,
        // so after this call isAuthorized is no longer null even if it was never set.
        if(TextUtils.isEmpty(isAuthorized)){
            isAuthorized = "0";
          }
        return isAuthorized;
    }


    public String getNetSwitch() {
        return netSwitch;
    }

    public void setNetSwitch(String netSwitch) {
        this.netSwitch = netSwitch;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }


    public void setWebInvMbl(boolean Web_InvMbl) {
        this.Web_InvMbl = Web_InvMbl;
    }

    public boolean getWebInvMbl() {
        return this.Web_InvMbl;
    }
}
