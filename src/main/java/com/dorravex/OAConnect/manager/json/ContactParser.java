/*
 * Maps contact data from server responses onto Contacts_Model and SearchUserInfo objects, using
 * two JSON libraries. parseContactsList, parseSearchUsers, parseContactElements with parseContact,
 * and parseAuthentications read Gson trees. parseContactResponse with parseContactJson reads
 * org.json objects. The methods differ in strictness: parseContactsList needs every key,
 * parseSearchUsers needs some, parseContact treats all as optional, and parseContactJson also
 * skips empty values and fills two defaults. The login configuration loaded when an instance is
 * built supplies a session id that parseContact and parseContactJson strip from each jid.
 */
package com.dorravex.OAConnect.manager.json;

import android.content.Context;

import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.SearchUserInfo;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Contact回复
 */
public class ContactParser {
    Context context = GlobalApplication.globalContext;
    /**
     * Loaded once, when this parser is constructed; its session id is removed from every jid these
     * parsers read.
     */
    private LoginConfig loginConfig = LoginConfigStore.load();

    /**
     * Every key is mandatory. A missing key makes get return null and getAsString throw, and a
     * JSON null value throws UnsupportedOperationException. Nothing is caught here, so one
     * incomplete element fails the whole call. A null array also throws.
     */
    public <T> List<T> parseContactsList(JsonArray arrayJson) {
        List<T> objs = new ArrayList<T>();
        for (int i = 0; i < arrayJson.size(); i++) {
            Contacts_Model model = new Contacts_Model();
            JsonObject jsonObj = arrayJson.get(i).getAsJsonObject();
            model.setArchiveId(jsonObj.get("archiveId").getAsString());
            model.setFullSpell(jsonObj.get("fullSpell").getAsString());
            model.setHeadIcon(jsonObj.get("headIcon").getAsString());
            model.setIsPublic(jsonObj.get("isPublic").getAsString());
            model.setMobilePhone(jsonObj.get("mobilePhone").getAsString());
            model.setJid(jsonObj.get("jid").getAsString());
            model.setLoginName(jsonObj.get("loginName").getAsString());
            model.setNickName(jsonObj.get("nickName").getAsString());
            model.setUserType(jsonObj.get("userType").getAsString());
            model.setRemarkName(jsonObj.get("remarkName").getAsString());
            model.setRealName(jsonObj.get("realName").getAsString());
            model.setAuthentication(jsonObj.get("authentication").getAsString());
            model.setTag(jsonObj.get("tag").getAsString());
            model.setUnDisturb(jsonObj.get("unDisturb").getAsString());
            // The cast is unchecked, so T must be compatible with Contacts_Model where the caller
            // reads the list.
            objs.add((T) model);
        }
        return objs;
    }

    /**
     * archiveId, fullSpell, headIcon, jid, loginName, nickName and userType are required and throw
     * if absent. The other keys are guarded by has. Nothing is caught, and each element is logged
     * first, so the log shows the element that failed.
     */
    public <T> List<T> parseSearchUsers(JsonArray arrayJson) {
        List<T> objs = new ArrayList<T>();
        for (int i = 0; i < arrayJson.size(); i++) {
            SearchUserInfo model = new SearchUserInfo();
            JsonObject jsonObj = arrayJson.get(i).getAsJsonObject();
            MyLogUtil.i(jsonObj.toString());
            model.setarchiveId(jsonObj.get("archiveId").getAsString());
            if (jsonObj.has("enterpriseName"))
                model.setenterpriseName(jsonObj.get("enterpriseName").getAsString());
            // The keys are renamed on the way in: fullSpell goes to setPinying, userType to
            // setcontacts_type and realName to setreadname.
            model.setPinying(jsonObj.get("fullSpell").getAsString());
            model.setheadIcon(jsonObj.get("headIcon").getAsString());
            if (jsonObj.has("isEnable"))
                model.setisEnable(jsonObj.get("isEnable").getAsString());
            if (jsonObj.has("isPublic"))
                model.setIsPublic(jsonObj.get("isPublic").getAsString());
            if (jsonObj.has("mobilePhone"))
                model.setMobilePhone(jsonObj.get("mobilePhone").getAsString());
            model.setJID(jsonObj.get("jid").getAsString());
            model.setloginName(jsonObj.get("loginName").getAsString());
            model.setNickName(jsonObj.get("nickName").getAsString());
            model.setcontacts_type(jsonObj.get("userType").getAsString());
            if (jsonObj.has("remarkName"))
                model.setRemarkname(jsonObj.get("remarkName").getAsString());
            if (jsonObj.has("realName"))
                model.setreadname(jsonObj.get("realName").getAsString());
            // The cast is unchecked, like in parseContactsList, so T must suit SearchUserInfo.
            objs.add((T) model);
        }
        return objs;
    }

    /**
     * A null array gives an empty list. Only JSONException is caught, which parseContact declares,
     * but its Gson calls raise other exceptions. A non-object element, for example, throws
     * IllegalStateException from getAsJsonObject, and that goes on to the caller.
     */
    public <T> List<T> parseContactElements(JsonArray jsonArrayAddUserList) throws Exception {
        List<T> objs = null;
        try {
            objs = new ArrayList<T>();
            if (jsonArrayAddUserList == null) {
                return objs;
            }
            for (int i = 0; i < jsonArrayAddUserList.size(); i++) {
                JsonElement jsonObj = jsonArrayAddUserList.get(i);
                Contacts_Model model = parseContact(jsonObj);
                objs.add((T) model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objs;
    }

    /**
     * 解析contact的Json格式
     */
    public Contacts_Model parseContact(JsonElement jsonElement)
            throws JSONException {
        Contacts_Model model = new Contacts_Model();
        // Every key is optional and checked with has, and only headIcon must also be non-empty.
        // The jid has every occurrence of the session id removed by String.replace: jid "u1sess"
        // with session id "sess" becomes "u1". A key present with a JSON null value still throws
        // from getAsString.
        JsonObject jsonObj = jsonElement.getAsJsonObject();
        // 真实用户姓名
        if (jsonObj.has("realName"))
            model.setRealName(jsonObj.get("realName").getAsString());
        // 联系人userName
        if (jsonObj.has("jid"))
            model.setJid(jsonObj.get("jid").getAsString()
                    .replace(loginConfig.getSessionId(), ""));
        // 用户头像HeadIcon
        if (jsonObj.has("headIcon") && StringUtil.notEmpty(jsonObj.get("headIcon").getAsString()))
            model.setHeadIcon(jsonObj.get("headIcon").getAsString());
        // MainUrl
        if (jsonObj.has("mainUrl"))
            model.setMainUrl(jsonObj.get("mainUrl").getAsString());
        // 企业名称
        if (jsonObj.has("enterpriseName"))
            model.setEnterpriseName(jsonObj.get("enterpriseName").getAsString());
        // 部门名称
        if (jsonObj.has("departmentName"))
            model.setDepartmentName(jsonObj.get("departmentName").getAsString());
        // 职务名称
        if (jsonObj.has("postionName"))
            model.setPostionName(jsonObj.get("postionName").getAsString());
        // email邮箱
        if (jsonObj.has("email"))
            model.setEmail(jsonObj.get("email").getAsString());
        // 手机号码
        if (jsonObj.has("mobilePhone"))
            model.setMobilePhone(jsonObj.get("mobilePhone").getAsString());
        // contacts_state认证状态
        if (jsonObj.has("contacts_state"))
            model.setcontacts_state(jsonObj.get("contacts_state").getAsString());
        // fullSpell拼音全拼
        if (jsonObj.has("fullSpell"))
            model.setFullSpell(jsonObj.get("fullSpell").getAsString());
        // loginName登录账号
        if (jsonObj.has("loginName"))
            model.setLoginName(jsonObj.get("loginName").getAsString());
        // 是否启用
        if (jsonObj.has("isEnable"))
            model.setIsEnable(jsonObj.get("isEnable").getAsString());
        // IsJoined
        if (jsonObj.has("isJoined"))
            model.setIsJoined(jsonObj.get("isJoined").getAsString());
        // CustomerName
        if (jsonObj.has("customerName"))
            model.setCustomerName(jsonObj.get("customerName").getAsString());
        //areaName
        if (jsonObj.has("areaName"))
            model.setAreaName(jsonObj.get("areaName").getAsString());
        // archiveId档案编号
        if (jsonObj.has("archiveId"))
            model.setArchiveId(jsonObj.get("archiveId").getAsString());
        // archiveId_key
        if (jsonObj.has("archiveId_key"))
            model.setcontacts_archiveId_key(jsonObj.get("archiveId_key").getAsString());
        // customerId
        if (jsonObj.has("customerId"))
            model.setCustomerId(jsonObj.get("customerId").getAsString());
        // customerId_key
        if (jsonObj.has("customerId_key"))
            model.setCustomerId_key(jsonObj.get("customerId_key").getAsString());
        // remarkName
        if (jsonObj.has("remarkName"))
            model.setRemarkName(jsonObj.get("remarkName").getAsString());
        if (jsonObj.has("sex"))
            model.setSex(jsonObj.get("sex").getAsString());
        if (jsonObj.has("areaId"))
            model.setAreaId(jsonObj.get("areaId").getAsString());
        //isPublic
        if (jsonObj.has("isPublic"))
            model.setIsPublic(jsonObj.get("isPublic").getAsString());
        //nickName
        if (jsonObj.has("nickName"))
            model.setNickName(jsonObj.get("nickName").getAsString());
        // departmentName is stored as received here, while parseContactJson decodes it with
        // StringUtil.DeCodeBase64String.
        return model;
    }

    /**
     * 解析联系人回复，ret大于0时抛出服务端返回的msg
     */
    public Contacts_Model parseContactResponse(String strResult)
            throws Exception {
        // Returns null when parsing fails, and throws when the server reports an error.
        // {"ret":1,"msg":"busy"} throws an Exception with message busy, which is not a
        // JSONException and so leaves the catch. {"ret":1} fails inside getString with a
        // JSONException, which is caught, and null is returned. {"ret":0,"oaUserInfo":{...}}
        // returns the parsed model.
        Contacts_Model model = null;
        try {
            JSONObject jsonResult = new JSONObject(strResult);
            int ret = jsonResult.getInt("ret");
            // Only a positive ret counts as an error, so 0 and negative values are parsed as
            // success.
            if (ret > 0) {
                throw new Exception(jsonResult.getString("msg"));
            } else {
                JSONObject jsonObj = jsonResult.getJSONObject("oaUserInfo");
                model = parseContactJson(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Each key is copied only when it exists and passes StringUtil.notEmpty. The session id is
     * stripped from jid as in parseContact, and departmentName goes through
     * StringUtil.DeCodeBase64String before it is stored.
     */
    public Contacts_Model parseContactJson(JSONObject jsonObj)
            throws JSONException {
        Contacts_Model model = new Contacts_Model();

        // 真实用户姓名
        if (jsonObj.has("realName") && StringUtil.notEmpty(jsonObj.getString("realName")))
            model.setRealName(jsonObj.getString("realName"));
        // 联系人userName
        if (jsonObj.has("jid") && StringUtil.notEmpty(jsonObj.getString("jid")))
            model.setJid(jsonObj.getString("jid").replace(loginConfig.getSessionId(), ""));
        // 用户头像HeadIcon
        if (jsonObj.has("headIcon") && StringUtil.notEmpty(jsonObj.getString("headIcon")))
            model.setHeadIcon(jsonObj.getString("headIcon"));
        // MainUrl
        if (jsonObj.has("mainUrl") && StringUtil.notEmpty(jsonObj.getString("mainUrl")))
            model.setMainUrl(jsonObj.getString("mainUrl"));
        // 企业名称
        if (jsonObj.has("enterpriseName") && StringUtil.notEmpty(jsonObj.getString("enterpriseName")))
            model.setEnterpriseName(jsonObj.getString("enterpriseName"));
        // 部门名称
        if (jsonObj.has("departmentName") && StringUtil.notEmpty(jsonObj.getString("departmentName")))
            model.setDepartmentName(StringUtil.DeCodeBase64String(jsonObj.getString("departmentName")));
        // 职务名称
        if (jsonObj.has("postionName") && StringUtil.notEmpty(jsonObj.getString("postionName")))
            model.setPostionName(jsonObj.getString("postionName"));
        // email邮箱
        if (jsonObj.has("email") && StringUtil.notEmpty(jsonObj.getString("email")))
            model.setEmail(jsonObj.getString("email"));
        // 手机号码
        if (jsonObj.has("mobilePhone") && StringUtil.notEmpty(jsonObj.getString("mobilePhone")))
            model.setMobilePhone(jsonObj.getString("mobilePhone"));
        //userType
        if (jsonObj.has("userType") && StringUtil.notEmpty(jsonObj.getString("userType")))
            model.setUserType(jsonObj.getString("userType"));
        else {
            // A missing or empty userType becomes "1".
            model.setUserType("1");
        }
        // contacts_state
        if (jsonObj.has("contacts_state") && StringUtil.notEmpty(jsonObj.getString("contacts_state")))
            model.setcontacts_state(jsonObj.getString("contacts_state"));
        else {
            // A missing or empty contacts_state likewise becomes "1". These two are the only
            // fields given defaults.
            model.setcontacts_state("1");
        }
        // fullSpell拼音全拼
        if (jsonObj.has("fullSpell") && StringUtil.notEmpty(jsonObj.getString("fullSpell")))
            model.setFullSpell(jsonObj.getString("fullSpell"));
        // loginName登录账号
        if (jsonObj.has("loginName") && StringUtil.notEmpty(jsonObj.getString("loginName")))
            model.setLoginName(jsonObj.getString("loginName"));
        // 是否启用
        if (jsonObj.has("isEnable") && StringUtil.notEmpty(jsonObj.getString("isEnable")))
            model.setIsEnable(jsonObj.getString("isEnable"));
        // IsJoined
        if (jsonObj.has("isJoined") && StringUtil.notEmpty(jsonObj.getString("isJoined")))
            model.setIsJoined(jsonObj.getString("isJoined"));
        // CustomerName
        if (jsonObj.has("customerName") && StringUtil.notEmpty(jsonObj.getString("customerName")))
            model.setCustomerName(jsonObj.getString("customerName"));
        //areaName
        if (jsonObj.has("areaName") && StringUtil.notEmpty(jsonObj.getString("areaName")))
            model.setAreaName(jsonObj.getString("areaName"));
        // archiveId档案编号
        if (jsonObj.has("archiveId") && StringUtil.notEmpty(jsonObj.getString("archiveId")))
            model.setArchiveId(jsonObj.getString("archiveId"));
        // archiveId_key
        if (jsonObj.has("archiveId_key") && StringUtil.notEmpty(jsonObj.getString("archiveId_key")))
            model.setcontacts_archiveId_key(jsonObj.getString("archiveId_key"));
        // customerId
        if (jsonObj.has("customerId") && StringUtil.notEmpty(jsonObj.getString("customerId")))
            model.setCustomerId(jsonObj.getString("customerId"));
        // customerId_key
        if (jsonObj.has("customerId_key") && StringUtil.notEmpty(jsonObj.getString("customerId_key")))
            model.setCustomerId_key(jsonObj.getString("customerId_key"));
        // remarkName
        if (jsonObj.has("remarkName") && StringUtil.notEmpty(jsonObj.getString("remarkName")))
            model.setRemarkName(jsonObj.getString("remarkName"));
        //sex
        if (jsonObj.has("sex") && StringUtil.notEmpty(jsonObj.getString("sex")))
            model.setSex(jsonObj.getString("sex"));
        //areaId
        if (jsonObj.has("areaId") && StringUtil.notEmpty(jsonObj.getString("areaId")))
            model.setAreaId(jsonObj.getString("areaId"));
        //isPublic
        if (jsonObj.has("isPublic") && StringUtil.notEmpty(jsonObj.getString("isPublic")))
            model.setIsPublic(jsonObj.getString("isPublic"));
        //nickName
        if (jsonObj.has("nickName") && StringUtil.notEmpty(jsonObj.getString("nickName")))
            model.setNickName(jsonObj.getString("nickName"));
        // Fields skipped above keep whatever Contacts_Model starts with.
        return model;
    }

    /**
     * Turns each entry of the "infos" array into a map holding archiveId and authentication. An
     * absent "infos" or an empty array gives an empty list. Both keys are required in every entry,
     * and a missing one throws with nothing caught. An "infos" value that is not an array makes
     * getAsJsonArray throw ClassCastException.
     */
    public List<HashMap<String, String>> parseAuthentications(JsonObject domains) {
        List<HashMap<String, String>> UserAuthenticationList = new ArrayList<HashMap<String, String>>();
        if (domains.has("infos")) {
            JsonArray arrayJson = domains.getAsJsonArray("infos");
            if (arrayJson != null && arrayJson.size() > 0) {
                for (int i = 0; i < arrayJson.size(); i++) {
                    JsonObject jsonObj = arrayJson.get(i).getAsJsonObject();
                    // Logs each entry before reading it, so a failing entry appears in the log.
                    MyLogUtil.i(jsonObj.toString());
                    HashMap<String, String> UserAuthentication = new HashMap<String, String>();
                    UserAuthentication.put("archiveId", jsonObj.get("archiveId").getAsString());
                    UserAuthentication.put("authentication", jsonObj.get("authentication").getAsString());
                    UserAuthenticationList.add(UserAuthentication);
                }
            }
        }
        return UserAuthenticationList;
    }
}
