/*
 * Turns a login response into stored login state. loginWithName reads the token and IM credentials
 * from the response attrs and the profile from domains.userInfo, and collects them in a
 * LoginUserModel. It copies them through fillLoginConfig onto the LoginConfig loaded at
 * construction and saves that with LoginConfigStore. Along the way it sets the static AppKeys
 * token and JID fields, the username shared preference and the business label. isLoggedIn checks
 * the stored config's session id, and create returns a new instance for each use.
 */
package com.dorravex.OAConnect.manager.bll;

import android.content.Context;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.LoginType;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.LoginUserModel;
import com.dorravex.OAConnect.model.OfUserModel;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonObject;

/**
 * 登录管理
 */
public class LoginManager extends BaseManager {

    private Context context;
    private LoginConfig loginConfig;


    private LoginManager(Context mctx) {
        this.context = mctx;
        // Loaded once here; loginWithName edits and saves this same object, so values absent from
        // a response keep what was stored.
        this.loginConfig = LoginConfigStore.load();
    }

    public static LoginManager create(Context mctx) {
        return new LoginManager(mctx);
    }


    /**
     * 登录
     */
    public void login(ResponseEnvelope message, LoginType loginType) {
        // Passing an empty name lets loginWithName take loginName from the response unless the
        // type is NORMAL.
        loginWithName(message, "", loginType);
    }

    /**
     * 登录
     */
    public void loginWithName(ResponseEnvelope message, String webLoginName, LoginType loginType) {

        // Both objects are dereferenced without checks, so a response lacking attrs, domains or
        // domains.userInfo throws.
        JsonObject attrsObj = message.response.attrs;
        JsonObject domainsObj = message.response.domains;


        LoginUserModel model = new LoginUserModel();
        OfUserModel ofusermodel = new OfUserModel();

        if (attrsObj
                .has("TOKENID")) {
            model.setTokenID(attrsObj
                    .get("TOKENID").getAsString());
        }
        if (attrsObj
                .has("archiveId")) {
            model.setArchiveId(attrsObj
                    .get("archiveId").getAsString());
        }

        if (attrsObj
                .has("userId_key")) {
            model.setUserID(attrsObj
                    .get("userId_key").getAsString());
        }
        // The IM id comes from the response after Replace_Clent_Source. When it is absent or
        // empty, the method falls back to the JID already stored, and the id stays unset if there
        // is none.
        if (attrsObj
                .has("of_id")
                && StringUtil
                .notEmpty(attrsObj.get("of_id").getAsString())) {
            ofusermodel
                    .setof_id(StringUtil.Replace_Clent_Source(attrsObj.get("of_id").getAsString()));
        } else {
            LoginConfig temploginConfig = LoginConfigStore.load();
            if (temploginConfig != null
                    && StringUtil.notEmpty(temploginConfig.getJID())) {
                ofusermodel.setof_id(temploginConfig.getJID());
            }

        }
        // Same fallback for the IM key, using the stored JID password.
        if (attrsObj
                .has("of_key")
                && StringUtil
                .notEmpty(attrsObj.get("of_key").getAsString())) {
            ofusermodel
                    .setof_key(StringUtil
                            .Replace_Clent_Source(attrsObj.get("of_key").getAsString()));
        } else {
            LoginConfig temploginConfig = LoginConfigStore.load();
            if (temploginConfig != null
                    && StringUtil
                    .notEmpty(temploginConfig.getJIDPWD())) {
                ofusermodel.setof_key(temploginConfig.getJIDPWD());
            }
        }
        model.setOfUser(ofusermodel);

        com.dorravex.OAConnect.model.UserInfo info = new UserInfo();
        // headIcon, realName and nickName are read without has checks, so each must be present or
        // get returns null and the call throws.
        JsonObject userInfoObj = domainsObj.get("userInfo").getAsJsonObject();
        info.setheadIcon(userInfoObj.get("headIcon")
                .getAsString());
        info.setrealName(userInfoObj.get("realName")
                .getAsString());
        info.setNickname(userInfoObj.get("nickName")
                .getAsString());

        // Example: a null loginType passes the NORMAL check, so an empty webLoginName is replaced
        // by the response loginName; with NORMAL the name stays empty.
        if (userInfoObj.has("loginName")
                && StringUtil.empty(webLoginName)
                && !LoginType.NORMAL.equals(loginType)) {
            webLoginName = userInfoObj.get("loginName")
                    .getAsString();
        }

        if (userInfoObj
                .has("isInvite")) {
            info.setWebInvMbl(userInfoObj.get("isInvite").getAsBoolean());
        }
        if (userInfoObj
                .has("twoDimension")) {
            info.setWebLoginUserOCR(userInfoObj.get("twoDimension").getAsString());
        }
        if (userInfoObj.has("isAuthorized")) {
            info.setisAuthorized(userInfoObj.get("isAuthorized").getAsString());
        }
        if (userInfoObj.has("areaId")) {
            info.setAreaId(userInfoObj.get("areaId").getAsString());
        }
        if (userInfoObj.has("areaName")) {
            info.setAreaName(userInfoObj.get("areaName").getAsString());
        }
        if (userInfoObj.has("userType")) {
            info.setuserType(userInfoObj.get("userType").getAsString());
        }
        if (userInfoObj.has("nickName")) {
            info.setNickname(userInfoObj.get("nickName").getAsString());
        }
        if (userInfoObj
                .has("backgroundImg")) {
            info.setBackgroundImage(userInfoObj.get("backgroundImg").getAsString());
        }
        if (userInfoObj
                .has("jid")) {
            info.setJid(userInfoObj.get("jid").getAsString());
        }
        if (userInfoObj
                .has("mainUrl")) {
            info.setmainUrl(userInfoObj.get("mainUrl").getAsString());
        }
        if (userInfoObj
                .has("headIcon")) {
            info.setheadIcon(userInfoObj.get("headIcon").getAsString());
        }
        if (userInfoObj
                .has("mobilePhone")) {
            info.setmobilePhone(userInfoObj.get("mobilePhone").getAsString());
        }
        if (userInfoObj.has("levelImage")) {
            info.setLevelImage(userInfoObj.get("levelImage").getAsString());
        }
        // The label is read from domains, not userInfo, and stored through LabelBusinessManager.
        if (domainsObj.has("labelBusiness")) {
            LabelBusinessManager.getInstance().setLabel(domainsObj.get("labelBusiness").getAsString());
        }
        model.setUserInfo(info);

        loginConfig = fillLoginConfig(loginConfig, model);
        // A null type and an empty name keep the values already in the stored config; a null
        // webLoginName throws at the trim below.
        if (loginType != null) {
            loginConfig.setLoginType(loginType);
        }
        if (!webLoginName.trim().equals("")) {
            loginConfig.setWebLoginName(webLoginName);
        }
        LoginConfigStore.save(loginConfig);
    }

    /**
     * 保存登录信息
     */
    private LoginConfig fillLoginConfig(LoginConfig loginConfig, LoginUserModel loginModel) {

        // The session id is replaced only by a non-empty token, but AppKeys.loginToken is
        // overwritten regardless. A response without TOKENID therefore leaves the old session id
        // stored while the global changes.
        if (!TextUtils.isEmpty(loginModel.getTokenID())) {
            loginConfig.setSessionId(loginModel.getTokenID());
        }

        AppKeys.loginToken = loginModel.getTokenID();
        // JID and password are overwritten even when both the response and the fallback were
        // empty, and the AppKeys copies are read back from the config.
        loginConfig.setJID(loginModel.getOfUser().getof_id());
        loginConfig.setJIDPWD(loginModel.getOfUser().getof_key());
        AppKeys.loginJid = loginConfig.getJID();
        AppKeys.loginJidPwd = loginConfig.getJIDPWD();


        UserInfo userInfo = loginModel.getUserInfo();
        if (userInfo != null) {
            loginConfig.setLoginUserInfo(userInfo);
            loginConfig.setUserLogoPath(userInfo.getheadIcon());
            loginConfig.setWebInvMbl(userInfo.getWebInvMbl());
            loginConfig.setNickname(userInfo.getNickname());

        }

        loginConfig.setArchiveId(loginModel.getArchiveId());
        loginConfig.setUserID(loginModel.getUserID());
        // The logout icon path is reset on every login.
        loginConfig.setUserLogoOutPath("");
        // The username shared preference mirrors the JID just written.
        ShareUtilUser.setString("username", loginConfig.getJID());
        return loginConfig;

    }

    public boolean isLoggedIn() {
        // Logged in means a stored config with a non-empty session id; the store is loaded twice.
        return LoginConfigStore.load() != null && !LoginConfigStore.load().getSessionId().equals("");
    }
}
