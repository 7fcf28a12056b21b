/*
 * Holds one contact search result, with display fields as public strings and getter and setter
 * pairs. Most getters return the raw field, but getloginName and getPinying swap a value rejected
 * by StringUtil.notEmpty for an empty string. Attaching a SearchModel through setSearchModel also
 * overwrites nickName with the model's title. Whichever of setSearchModel and setNickName runs
 * later therefore decides the nick name.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.model.search.SearchModel;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class SearchUserInfo implements Serializable{

    public String realName = "";   //员工姓名；
    public String JID = "";    //JID；
    public String headIcon = "";    //头像地址；
    public String enterpriseName = "";    //所在企业名称；
    public String isEnable = "";    //标识该联系人是否禁用 Y 可用， N 禁用；
    public String isJoined = "";    //标识两人是否是好友 Y 是 / N 否；
    public String loginName = "";   //登录名
    /**
     * Package-private, unlike the neighbouring fields, so code outside this package reaches it
     * only through getPinying and setPinying.
     */
    String Pinying = "";
    public String contacts_type = "";
    public String archiveId = "";
    public String isPublic = ""; // 是不是公共号
    public String nickName = "";
    public String remarkname = "";
    public String showName = "";
    /**
     * Package-private int that starts at 0; outside this package only getTypeView and setTypeView
     * reach it.
     */
    int typeView = 0;

    public SearchUserInfo() {
        super();
    }

    /**
     * The setter is named setreadname but writes realName, which getrealName reads back.
     */
    public void setreadname(String realName) {
        this.realName = realName;
    }

    public String getrealName() {
        return this.realName;
    }

    public void setJID(String JID) {
        this.JID = JID;
    }

    public String getJID() {
        return this.JID;
    }

    public void setheadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getheadIcon() {
        return this.headIcon;
    }

    public void setenterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getenterpriseName() {
        return this.enterpriseName;
    }

    public void setisEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    public String getisEnable() {
        return this.isEnable;
    }

    public void setisJoined(String isJoined) {
        this.isJoined = isJoined;
    }

    public String getisJoined() {
        return this.isJoined;
    }

    public void setloginName(String loginName) {
        this.loginName = loginName;
    }

    public String getloginName() {
        return StringUtil.notEmpty(loginName) ? loginName : "";

    }

    public void setPinying(String Pinying) {
        this.Pinying = Pinying;
    }

    public String getPinying() {
        return StringUtil.notEmpty(Pinying) ? Pinying : "";
    }

    public void setcontacts_type(String contacts_type) {
        this.contacts_type = contacts_type;
    }
    public String getcontacts_type() {
        return this.contacts_type;
    }

    public void setarchiveId(String archiveId) {
        this.archiveId = archiveId;
    }
    public String getarchiveId() {
        return this.archiveId;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * 设置昵称
     * @return
     */
    public String getNickName() {return nickName;}
    public void setNickName(String nickName){
        this.nickName = nickName;
    }

    /**
     * 备注名
     * @return
     */
    public String getRemarkname() {return remarkname;}
    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getTypeView() {
        return typeView;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }

    /**
     * No initializer, so getSearchModel returns null until setSearchModel runs.
     */
    SearchModel searchModel;
    public SearchModel getSearchModel() {
        return searchModel;
    }
    /**
     * Private with an empty-string default, unlike the public fields above, so it is reached only
     * through its accessors.
     */
    private String mobilePhone = "";

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setSearchModel(SearchModel model) {
        // The model must be non-null, because getTitle is called on it directly right after the
        // assignment.
        this.searchModel = model;
        // Copies the title as it is at this moment; later changes to the model's title do not
        // reach nickName unless setSearchModel is called again.
        this.nickName = model.getTitle();
    }
}
