/*
 * Saves and restores login session state and the last logged-in user's profile through the
 * ShareUtilUser key-value store. save writes the account fields, the password encrypted with
 * Encrypt, the flags, and either the profile from getLoginUserInfo or fixed defaults when that
 * profile is null. load reads the keys back into a LoginConfig with a nested UserInfo, and clear
 * wipes them all. All three are static synchronized, so they lock on the class and never run at
 * the same time. Some keys that save writes, such as databasename, loginJID, name and
 * labelBusiness, are not read back by load.
 */
package com.dorravex.OAConnect.manager.dao;

import android.text.TextUtils;

import com.dorravex.OAConnect.data.LoginType;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.System.Encrypt.Encrypt;

/**
 * 系统存取--登录相关信息
 *
 */
public class LoginConfigStore {
    /**
     * Used only in log messages.
     */
    private static String tag = "LoginConfigDAL";

    public static synchronized void clear() {
        // 清空所有配置
        MyLogUtil.d("--logout--"+ tag+ "--ClearLoginConfig--");
        // After this, load returns its defaults, for example isFirstStart true and is_online true.
        ShareUtilUser.clearAll();
    }

    /**
     * Everything before the try block runs unguarded. A null loginConfig, JID or login type throws
     * out of save and leaves the keys written so far in place.
     */
    public static synchronized void save(LoginConfig loginConfig) {
        /*-----------用户名----------*/
        ShareUtilUser.setString("web_username", loginConfig.getUserName());
        // Example: JID "user1@host" with chatServerUrl "host" is stored as "user1".
        ShareUtilUser.setString( "databasename", loginConfig.getJID().replace("@"+ ApiConfig.chatServerUrl,""));

        /*-----------SessionIdKey----------*/
        ShareUtilUser.setString( "sessionid", loginConfig.getSessionId());
        
        /*-----------登录账号名称----------*/
        ShareUtilUser.setString( "username", loginConfig.getJID());
        // Stored encrypted. load decrypts it only when the stored text is non-empty.
        ShareUtilUser.setString("password", Encrypt.encrypt(loginConfig.getJIDPWD()));
        ShareUtilUser.setBoolean("isAutoLogin",loginConfig.isAutoLogin());

        /*-----------是否记住密码----------*/
        ShareUtilUser.setBoolean("isRemember", loginConfig.isRemember());
        
        /*-----------是否记住账号----------*/
        ShareUtilUser.setBoolean("isRememberAccount", loginConfig.isRememberAccount());

        /*-----------是否上线/下线----------*/
        ShareUtilUser.setBoolean("is_online", loginConfig.isOnline());

        /*-----------应用程序--首次启动----------*/
        ShareUtilUser.setBoolean("isFirstStart", loginConfig.isFirstStart());
        
        /*-----------会话档案云 账号----------*/
        ShareUtilUser.setString("ARCHIVEID", loginConfig.getArchiveId());

        /*-----------是否注销登陆----------*/
        ShareUtilUser.setBoolean("logout", loginConfig.getLogOut());
        /*-----------userid/登录者id----------*/
        ShareUtilUser.setString("userid", loginConfig.getUserID());

        /*-----------nickname/登录者昵称----------*/
        ShareUtilUser.setString("nickname", loginConfig.getNickname());

        ShareUtilUser.setString("Web_LoginName", loginConfig.getWebLoginName());
        ShareUtilUser.setBoolean("Web_InvMbl", loginConfig.getWebInvMbl());

        // load maps this text back through LoginType.getEnum.
        ShareUtilUser.setString("Web_LoginType", loginConfig.getLoginType().toString());

        // An exception in the profile section is logged. Keys written before it keep their new
        // values and later keys keep their old ones.
        try {
            //获取登录者基础信息
            UserInfo loginuserinfo = loginConfig.getLoginUserInfo();
            if (loginuserinfo != null) {

                // Overwrites the nickname written from loginConfig above, so when a profile is
                // given load returns the profile's nickname.
                ShareUtilUser.setString( "nickname", loginuserinfo.getNickname());

                String jid = loginuserinfo.getJid();
                // Only written when non-empty, so an empty JID keeps the previously stored value.
                if (!TextUtils.isEmpty(jid)) {
                    ShareUtilUser.setString("loginJID", loginuserinfo.getJid());
                }

                /*-----------真实名称----------*/
                ShareUtilUser.setString( "name", loginuserinfo.getrealName());

                // The head icon goes under two keys: load reads USER_LOGO_PATH into the config and
                // headIcon into the user info.
                ShareUtilUser.setString( "USER_LOGO_PATH", loginuserinfo.getheadIcon());

                ShareUtilUser.setString( "headIcon", loginuserinfo.getheadIcon());

                /*-----------网站Url----------*/
                ShareUtilUser.setString( "mainUrl", loginuserinfo.getmainUrl());

                MyLogUtil.d(tag+"USER_LOGO_PATH="+ loginuserinfo.getheadIcon());
                // Comes from loginConfig in both branches, not from the profile.
                ShareUtilUser.setString( "USER_LOGOOut_PATH", loginConfig.getUserLogoOutPath());

                /*-----------手机号码----------*/
                ShareUtilUser.setString("mobilePhone", loginuserinfo.getmobilePhone());

                /*-----------邮件地址----------*/
                ShareUtilUser.setString( "email", loginuserinfo.getemail());

                /*-----------单位名称----------*/
                ShareUtilUser.setString( "enterpriseName", loginuserinfo.getenterpriseName());

                /*-----------部门名称----------*/
                ShareUtilUser.setString( "departmentName", loginuserinfo.getdepartmentName());

                /*-----------职位名称----------*/
                ShareUtilUser.setString( "postionName", loginuserinfo.getpostionName());


                ShareUtilUser.setString("realName",loginuserinfo.getrealName());

                ShareUtilUser.setString("areaName",loginuserinfo.getAreaName());

                ShareUtilUser.setString("customerName",loginuserinfo.getcustomerName());

                ShareUtilUser.setString("areaID",loginuserinfo.getAreaId());

                ShareUtilUser.setString("Sex",loginuserinfo.getSex());

                ShareUtilUser.setString("isPublic",loginuserinfo.getisPublic());

                ShareUtilUser.setString("userType",loginuserinfo.getuserType());

                ShareUtilUser.setString( "Web_LoginUserOCR", loginuserinfo.getWebLoginUserOCR());

                // Stored as an int. Null or non-numeric text is stored as -1, the value load
                // falls back to for a missing key. load turns the int back into a string.
                int isAuthorized = -1;
                try {
                    isAuthorized = Integer.parseInt(loginuserinfo.getisAuthorized());
                } catch (NumberFormatException e) {
                    MyLogUtil.write(e);
                }
                ShareUtilUser.setInt( "isAuthorized", isAuthorized);
                ShareUtilUser.setString( "backgroundImage", loginuserinfo.getBackgroundImage());
                ShareUtilUser.setString( "netSwitch", loginuserinfo.getNetSwitch());
                ShareUtilUser.setString( "authentication", loginuserinfo.getAuthentication());

                //-----------用户等级----------
                ShareUtilUser.setInt("userLevel", loginuserinfo.getLevel());//等级
                ShareUtilUser.setString("userLevelImage", loginuserinfo.getLevelImage());//等级图片
                ShareUtilUser.setString("userLevelUrl", loginuserinfo.getLevelUrl());//等级连接

            } else {

                // These defaults line up with several of load's fallbacks: Sex "1", isPublic "0",
                // netSwitch "1", the text "null" for Web_LoginUserOCR, and -1 for isAuthorized and
                // userLevel.
                ShareUtilUser.setString( "name", "");
                // Overwrites the Web_LoginName written from loginConfig above, so with no profile
                // load returns an empty string rather than null.
                ShareUtilUser.setString( "Web_LoginName", "");
                ShareUtilUser.setString( "headIcon", "");
                ShareUtilUser.setString( "USER_LOGOOut_PATH", loginConfig.getUserLogoOutPath());
                ShareUtilUser.setString( "mainUrl", "");
                ShareUtilUser.setString( "USER_LOGO_PATH", "");
                ShareUtilUser.setString("mobilePhone", "");
                ShareUtilUser.setString( "email", "");
                ShareUtilUser.setString( "enterpriseName","");
                ShareUtilUser.setString( "departmentName", "");
                ShareUtilUser.setString( "postionName", "");



                ShareUtilUser.setString("realName","");
                ShareUtilUser.setString("areaName","");
                ShareUtilUser.setString("customerName","");
                ShareUtilUser.setString("areaID","");
                ShareUtilUser.setString("Sex","1");
                ShareUtilUser.setString("isPublic","0");
                ShareUtilUser.setString("userType","");

                ShareUtilUser.setString("Web_LoginUserOCR","null");

                // Written only in this branch and never read by load.
                ShareUtilUser.setString("labelBusiness","");

                ShareUtilUser.setInt("isAuthorized", -1);
                ShareUtilUser.setString("backgroundImage","");
                ShareUtilUser.setString("netSwitch","1");
                ShareUtilUser.setString("authentication","");

                //-----------用户等级----------
                ShareUtilUser.setInt("userLevel", -1);//等级
                ShareUtilUser.setString("userLevelImage", "");//等级图片
                ShareUtilUser.setString("userLevelUrl", "");//等级连接
            }
        } catch (Exception ext) {

            MyLogUtil.write(ext);
        }
    }

    /**
     * Same as load(); the name the post details screen calls.
     */
    public static LoginConfig getLoginInfo() {
        return load();
    }

    /**
     * Missing string keys mostly come back as null. The login web URL is always set to an empty
     * string, and the nested UserInfo is always created, even after clear.
     */
    public static synchronized LoginConfig load() {
        // 载入所有配置
        LoginConfig loginConfig = new LoginConfig();
        /*-----------用户名----------*/
        loginConfig.setUserName(ShareUtilUser.getString( "web_username", null));

        /*-----------登录账号JID----------*/
        loginConfig.setJID(ShareUtilUser.getString( "username", null));
        
        /*-----------登录账号密码----------*/
        String pwditem = ShareUtilUser.getString( "password", null);
        // When nothing is stored, JIDPWD stays at the LoginConfig default.
        if (StringUtil.notEmpty(pwditem)) {
            loginConfig.setJIDPWD(Encrypt.decrypt(ShareUtilUser.getString( "password", null)));
        }

        loginConfig.setSessionId(ShareUtilUser.getString("sessionid", null));
        loginConfig.setUserLogoPath(ShareUtilUser.getString("USER_LOGO_PATH", null));
        loginConfig.setUserLogoOutPath(ShareUtilUser.getString("USER_LOGOOut_PATH", null));

        /*-----------记住密码----------*/
        try {
            loginConfig.setRemember(ShareUtilUser.getBoolean( "isRemember", false));
        } catch (Exception ext) {
            ext.printStackTrace();
        }

        /*-----------记住账号----------*/
        loginConfig.setRememberAccount(ShareUtilUser.getBoolean( "isRememberAccount", false));
        
        /*-----------应用程序--首次启动----------*/
        loginConfig.setFirstStart(ShareUtilUser.getBoolean( "isFirstStart", true));

        /*-----------会话档案云 账号----------*/
        loginConfig.setArchiveId(ShareUtilUser.getString( "ARCHIVEID", null));
        /*-----------登录WebURL----------*/
        loginConfig.setLoginWebURL("");

        /*-----------是否上线----------*/
        loginConfig.setOnline(ShareUtilUser.getBoolean( "is_online", true));
        /*-----------是否注销登陆----------*/
        loginConfig.setLogOut(ShareUtilUser.getBoolean( "logout", false));
        /*-----------UserID----------*/
        loginConfig.setUserID(ShareUtilUser.getString( "userid", null));
        /*-----------UserNickName----------*/
        loginConfig.setNickname(ShareUtilUser.getString( "nickname", null));

        /*-----------WebUserName----------*/
        loginConfig.setWebLoginName(ShareUtilUser.getString("Web_LoginName", null));

        loginConfig.setWebInvMbl(ShareUtilUser.getBoolean("Web_InvMbl", false));
        // With no stored type, getEnum receives an empty string.
        loginConfig.setLoginType(LoginType.getEnum(ShareUtilUser.getString("Web_LoginType", "")));
        
        //获取最后一次登录用户信息
        UserInfo loginuserinfo = new UserInfo();
        loginuserinfo.setrealName(ShareUtilUser.getString( "realName", null));
        loginuserinfo.setmobilePhone(ShareUtilUser.getString( "mobilePhone", null));
        loginuserinfo.setenterpriseName(ShareUtilUser.getString( "enterpriseName", null));
        loginuserinfo.setdepartmentName(ShareUtilUser.getString( "departmentName", null));
        loginuserinfo.setpostionName(ShareUtilUser.getString( "postionName", null));
        loginuserinfo.setemail(ShareUtilUser.getString( "email", null));
        loginuserinfo.setheadIcon(ShareUtilUser.getString( "headIcon", null));
        loginuserinfo.setmainUrl(ShareUtilUser.getString( "mainUrl", null));


        loginuserinfo.setAreaName(ShareUtilUser.getString("areaName", null));
        loginuserinfo.setcustomerName(ShareUtilUser.getString("customerName", null));
        loginuserinfo.setAreaId(ShareUtilUser.getString( "areaID", null));

        loginuserinfo.setSex(ShareUtilUser.getString( "Sex", null));
        loginuserinfo.setisPublic(ShareUtilUser.getString( "isPublic", null));
        loginuserinfo.setuserType(ShareUtilUser.getString( "userType", null));
        // Copied from the config, so it holds the same "nickname" value read above.
        loginuserinfo.setNickname(loginConfig.getNickname());
        // The profile's login name comes from web_username, not from Web_LoginName.
        loginuserinfo.setLoginName(ShareUtilUser.getString("web_username", null));
        loginuserinfo.setWebInvMbl(ShareUtilUser.getBoolean("Web_InvMbl", false));

        loginuserinfo.setWebLoginUserOCR(ShareUtilUser.getString("Web_LoginUserOCR", "null"));

        // The int is turned back into text, so the -1 default becomes "-1".
        loginuserinfo.setisAuthorized(ShareUtilUser.getInt("isAuthorized", -1)+"");
        loginuserinfo.setNetSwitch(ShareUtilUser.getString("netSwitch","1"));
        loginuserinfo.setBackgroundImage(ShareUtilUser.getString("backgroundImage",""));
        loginuserinfo.setAuthentication(ShareUtilUser.getString("authentication",""));

        //-----------用户等级----------
        loginuserinfo.setLevel(ShareUtilUser.getInt("userLevel", -1));//等级
        loginuserinfo.setLevelImage(ShareUtilUser.getString("userLevelImage", ""));//等级图片
        loginuserinfo.setLevelUrl(ShareUtilUser.getString("userLevelUrl", ""));//等级连接

        loginConfig.setLoginUserInfo(loginuserinfo);
        return loginConfig;
    }
}
