/*
 * Turns a user-profile JSON object into a UserInfo model, saving two system settings as a side
 * effect. parseUserInfo copies string fields one by one, resolves the area name through
 * AreaManager using the area id it has just set, and writes the friend-verification and integral
 * URL settings through System_ConfigManager. The context given at construction is the one used for
 * the area lookup.
 */
package com.dorravex.OAConnect.manager.bll;

import android.content.Context;

import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonObject;

public class UserInfoParser {
    Context context;
    /**
     * Loaded from LoginConfigStore by the one-argument constructor or supplied by the two-argument
     * one; parseUserInfo does not read it.
     */
    LoginConfig loginConfig;

    public static UserInfoParser create(Context context) {
        return new UserInfoParser(context);
    }

    public UserInfoParser(Context context) {
        this.context = context;
        if (loginConfig == null)
            loginConfig = LoginConfigStore.load();
    }

    public UserInfoParser(Context context, LoginConfig config) {
        this.context = context;
        this.loginConfig = config;
    }


    /**
     * Keys read with get(...) and no has check are required: Gson returns null for an absent key,
     * so the following getAsString throws NullPointerException.
     */
    public UserInfo parseUserInfo(JsonObject jsonObj) {
        UserInfo model = new UserInfo();

        model.setheadIcon(jsonObj.get("headIcon").getAsString());
        model.setmainUrl(jsonObj.get("mainUrl").getAsString());
        model.setmobilePhone(jsonObj.get("mobilePhone").getAsString());
        model.setemail(jsonObj.get("email").getAsString());
        model.setenterpriseName(jsonObj.get("enterpriseName").getAsString());
        model.setrealName(jsonObj.get("realName").getAsString());
        model.setpostionName(jsonObj.get("postionName").getAsString());
        model.setdepartmentName(jsonObj.get("departmentName").getAsString());
        model.setAreaId(jsonObj.get("areaId").getAsString());
        model.setisPublic(jsonObj.get("isPublic").getAsString());
        model.setSex(jsonObj.get("sex").getAsString());
        // Must come after setAreaId, because the lookup reads the id back from the model.
        model.setAreaName(getAreaName(model.getAreaId()));
        model.setuserType(jsonObj.get("userType").getAsString());
        model.setLoginName(jsonObj.get("loginName").getAsString());
        model.setNickname(jsonObj.get("nickName").getAsString());

        model.setisAuthorized(jsonObj.get("isAuthorized").getAsString());
        model.setAuthentication(jsonObj.get("authentication").getAsString());

        System_Config_Model configmodel = new System_Config_Model();
        configmodel.System_Name = "isVerifyNewAddFriend";
        configmodel.System_Enable = "true";
        configmodel.System_Type = "System";

        // An isPass of "1" turns the setting on and enables it; any other value, such as "0",
        // stores false for both the value and the enable flag.
        if (jsonObj.get("isPass").getAsString().equals("1")) {
            configmodel.System_Value = "true";
            configmodel.System_Enable = "true";
        } else {
            configmodel.System_Value = "false";
            configmodel.System_Enable = "false";
        }
        System_ConfigManager.getInstance().save_System_Config(configmodel);

        //二维码
        model.setWebLoginUserOCR(jsonObj.get("twoDimension").getAsString());

        //背景图片
        model.setBackgroundImage(jsonObj.get("backgroundImg").getAsString());

        //开关是否显示
        if (jsonObj.has("netSwitch")) {
            // The flag is inverted into a string: true stores "0", false stores "1"; without the
            // key the model's netSwitch is left unset.
            boolean is = jsonObj.get("netSwitch").getAsBoolean();
            if (is) {
                model.setNetSwitch("0");
            } else {
                model.setNetSwitch("1");
            }
        }
        if (jsonObj.has("level"))
            model.setLevel(jsonObj.get("level").getAsInt());
        // Unlike level and levelUrl, this also skips an explicit JSON null, on which getAsString
        // would throw.
        if (jsonObj.has("levelImage") && !jsonObj.get("levelImage").isJsonNull())
            model.setLevelImage(jsonObj.get("levelImage").getAsString());
        if (jsonObj.has("levelUrl"))
            model.setLevelUrl(jsonObj.get("levelUrl").getAsString());
        // Only name and value are set here, unlike the friend-verification setting, which also
        // fills enable and type.
        System_Config_Model integralModel = new System_Config_Model();
        integralModel.setSystem_Name("integralUrl");
        integralModel.setSystem_Value(jsonObj.get("integralUrl").getAsString());
        System_ConfigManager.getInstance().save_System_Config(integralModel);//保存

        return model;
    }


    private String getAreaName(String areaId) {
        return AreaManager.create(context).getFullAreaName(areaId);
    }


}
