/*
 * Holds the signed-in user's settings and credentials in one mutable object: account names,
 * passwords, session id, logo paths, remember and auto-login flags, and the linked UserInfo. Most
 * string getters return "" when StringUtil.notEmpty rejects the field, but the two logo getters
 * fall back to "test" instead. getJID and getJIDPWD remove every occurrence of the current session
 * id from their stored value, so setSessionId changes what they return. getJsonData and
 * getOrganizationName read loginUserInfo, which the constructor leaves null, so setLoginUserInfo
 * must come first.
 */
package com.dorravex.OAConnect.model;

import android.text.TextUtils;

import com.dorravex.OAConnect.data.LoginType;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

/**
 * 描述:登录用户配置文件
 */
public class LoginConfig {

    private boolean isOnline;

    public String getLoginWebURL() {
        return loginWeburl;
    }

    public void setLoginWebURL(String weburl) {
        loginWeburl = weburl;
    }

    public String getLoginTokenURL() {
        return loginTokenurl;
    }

    public void setLoginTokenURL(String tokenurl) {
        loginTokenurl = tokenurl;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * 用户名
     */
    private String username;
    /**
     * 用户全名（钉箱认证）
     */
    private String jid;
    /**
     * 用户全名（钉箱认证）的密码
     */
    private String jidpwd;
    /**
     * 登录本站密码
     */
    private String WebLoginpassword;
    /**
     * 用户Session
     */
    private String sessionId;
    /**
     * 用户头像Url
     */
    private String user_logo_path;
    /**
     * 用户注销图片路径
     */
    private String user_logoOut_path;
    /**
     * 是否首次开启应用
     */
    private boolean isFirstStart = true;

    /**
     * 是否记住登录用户设置
     */
    private boolean isRemember;
    /**
     * 是否记住登录账号
     */
    private boolean isRememberAccount;
    /**
     * 是否自动登录
     */
    private boolean isAutoLogin;
    /**
     * 登录用户信息
     */
    private UserInfo loginUserInfo;

    public String userID;

    /**
     * 登录官网URL
     */
    private String loginWeburl = "";

    /**
     * 获取Token URL
     */
    private String loginTokenurl = "";
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 用户归档ID
     */
    private String archiveId = "";
    /**
     * 判断是否是第一次登录
     */
    private boolean isLogout = false;
    /**
     * 官网登录帐号
     */
    private String WebLoginName = "";

    /**
     * 是否绑定手机号
     */
    private boolean Web_InvMbl = true;

    //登录帐号 性质
    private LoginType loginType = LoginType.NORMAL;


    /**
     * Starts with no UserInfo. Until setLoginUserInfo is called, the nickname sync in setNickname
     * does nothing.
     */
    public LoginConfig() {
        super();
        this.loginUserInfo = null;
        this.nickname = "";
        this.userID = "";
        this.WebLoginName = "";
        this.Web_InvMbl = true;
    }

    public String getUserName() {
        return StringUtil.notEmpty(username) ? username : "";
    }

    public void setUserName(String username) {
        this.username = username;
    }

    /**
     * @return 用户帐号（钉箱认证帐号）
     */
    public String getJID() {
        // Example: jid "alice123" with sessionId "123" becomes "alice" before
        // StringUtil.Replace_Clent_Source is applied. With no session id set, the stored jid goes
        // to Replace_Clent_Source unchanged.
        if (StringUtil.notEmpty(jid)) {
            if (sessionId != null) {
                return StringUtil.Replace_Clent_Source(jid.replace(sessionId, ""));
            }
            return StringUtil.Replace_Clent_Source(jid);
        }
        return "";
    }

    public void setJID(String jid) {
        this.jid = jid;
    }

    /**
     * @return 获取登录官网密码
     */
    public String getWebLoginPassword() {
        return StringUtil.notEmpty(WebLoginpassword) ? WebLoginpassword : "";
    }

    /**
     * @return 获取用户帐号密码（钉箱认证的密码）
     */
    public String getJIDPWD() {
        if (!StringUtil.notEmpty(jidpwd)) {
            return "";
        }
        // Removes the session id the same way getJID does, but skips Replace_Clent_Source.
        // String.replace removes every occurrence of the session id, not only a trailing one.
        return sessionId != null ? jidpwd.replace(sessionId, "") : jidpwd;
    }

    public void setJIDPWD(String jidpwd) {
        this.jidpwd = jidpwd;
    }

    public void setWebLoginPassword(String password) {
        this.WebLoginpassword = password;
    }

    public String getSessionId() {
        return StringUtil.notEmpty(sessionId) ? sessionId : "";
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserLogoPath(String logo_path) {
        this.user_logo_path = logo_path;
    }

    public String getUserLogoPath() {
        // When notEmpty rejects the path, this returns the literal text "test" rather than "", so
        // a check against "" will not detect an unset path.
        return StringUtil.notEmpty(user_logo_path) ? user_logo_path : "test";
    }

    public void setUserLogoOutPath(String logo_path) {
        this.user_logoOut_path = logo_path;
    }

    public String getUserLogoOutPath() {
        return StringUtil.notEmpty(user_logoOut_path) ? user_logoOut_path : "test";
    }

    public boolean isRemember() {
        return isRemember;
    }

    public void setRemember(boolean isRemember) {
        this.isRemember = isRemember;
    }

    public boolean isRememberAccount() {
        return isRememberAccount;
    }

    public void setRememberAccount(boolean isRememberAccount) {
        this.isRememberAccount = isRememberAccount;
    }

    public boolean isAutoLogin() {
        MyLogUtil.i("AutoLogin---isRememberAccount:" + isRememberAccount + "isRemember:" + isRemember);
        // isAutoLogin has no setter. Each call recomputes it from the two remember flags and
        // stores the result, so it is true only after both setRemember(true) and
        // setRememberAccount(true).
        isAutoLogin = isRememberAccount && isRemember;
        return isAutoLogin;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setFirstStart(boolean isFirstStart) {
        this.isFirstStart = isFirstStart;
    }

    public void setLoginUserInfo(UserInfo loginuserinfo) {
        this.loginUserInfo = loginuserinfo;
    }

    public UserInfo getLoginUserInfo() {
        return loginUserInfo;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    public String getArchiveId() {
        return StringUtil.notEmpty(archiveId) ? archiveId : "";
    }

    public void setLogOut(boolean logout) {
        this.isLogout = logout;
    }

    public boolean getLogOut() {
        return isLogout;
    }

    public void setUserID(String UserID) {
        this.userID = UserID;
    }

    public String getUserID() {
        return StringUtil.notEmpty(userID) ? userID : "";
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        // LoginConfigStore.save writes the user info's nickname last: keep the two the same.
        if (loginUserInfo != null) loginUserInfo.setNickname(nickname);
    }

    public String getNickname() {
        return StringUtil.notEmpty(nickname) ? nickname : "";
    }

    public void setWebLoginName(String WebloginName) {
        this.WebLoginName = WebloginName;
    }

    public String getWebLoginName() {
        return StringUtil.notEmpty(WebLoginName) ? WebLoginName : "";
    }

    public void setWebInvMbl(boolean sState) {
        this.Web_InvMbl = sState;
    }

    public boolean getWebInvMbl() {
        return Web_InvMbl;
    }

    /**
     * loginUserInfo must be set first. Double quotes and backslashes in values are escaped so the
     * text parses as JSON. isJoined is always "0", ret is always 0,
     * and one space follows the closing brace.
     */
    public String getJsonData() {
        String strJsonData = "";

        // archiveId is read as the raw field, not through getArchiveId. loginUserInfo is
        // dereferenced directly, so a null user info throws NullPointerException here.
        strJsonData += "{\"oaUserInfo\":{\"archiveId\":\""
                + escapeJson(archiveId) + "\",\"headIcon\":\""
                + escapeJson(loginUserInfo.getheadIcon()) + "\",\"isJoined\":\"0\",\"nickName\":\""
                + escapeJson(loginUserInfo.getNickname()) + "\""
                + "},\"ret\":0}"
                + " ";
        return strJsonData;
    }

    private static String escapeJson(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again: a"b\c becomes a\"b\\c. String.valueOf turns a null value
        // into the four letters null, so a missing value appears as "null" inside the JSON.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getOrganizationName(){
        String oa8Name;
        // TextUtils.isEmpty treats both a null and a zero-length real name as missing. In that
        // case the method returns whatever the UserInfo nickname getter gives, without checking
        // it.
        if (!TextUtils.isEmpty(getLoginUserInfo().getrealName())) {
            oa8Name = getLoginUserInfo().getrealName();
        }else {
            oa8Name = getLoginUserInfo().getNickname();
        }
        return oa8Name;
    }
}
