/*
 * Converts between organization and member models and the JSON attribute objects used by
 * organization requests and responses. Builders produce the create, member-update and
 * delete-member attrs, splitting members into those identified by archiveId and new ones described
 * by name and phone. Readers copy the keys present in response attrs into models. The methods keep
 * no state, so the single lazily created instance is only a shared access point.
 */
package com.dorravex.OAConnect.ui.organize.helper;

import android.text.TextUtils;

import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * org 模块数据json解析类
 */
public class OrganizeJsonConverter {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OrganizeJsonConverter instance = null;

    public static OrganizeJsonConverter getInstance() {
        if (instance == null) {
            instance = new OrganizeJsonConverter();
        }

        return instance;
    }

    /**
     * 获取创建单位接口attrs
     */
    public JsonObject buildOrganizeAttrs(OrganizeModel organizeModel, ArrayList<OrganizeMemberModel> listData) {
        // members always carries two entries, a "user" list of archive ids and a "createUser" list
        // of name and phone objects, even when either is empty. For members [admin with archiveId
        // A1, new contact n with phone p and no archiveId] it yields user data [A1] and createUser
        // data [{name: n, phone: p}].
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("title", organizeModel.title);
        attrsObject.addProperty("headIcon", organizeModel.headIcon);

        attrsObject.addProperty("industry", organizeModel.industry);
        attrsObject.addProperty("province", organizeModel.province);
        attrsObject.addProperty("city", organizeModel.city);
        attrsObject.addProperty("country", organizeModel.country);

        JsonArray members = new JsonArray();
        JsonObject userObj = new JsonObject();
        userObj.addProperty("type", "user");
        JsonArray archiveIdArray = new JsonArray();
        for (int i = 0; i < listData.size(); i++) {
            // A member with an archive id goes only to the user list and one without goes only to
            // createUser, so no member appears in both.
            if (!TextUtils.isEmpty(listData.get(i).archiveId)) {
                archiveIdArray.add(listData.get(i).archiveId);
            }
        }
        userObj.add("data", archiveIdArray);
        members.add(userObj);

        JsonObject createUserObj = new JsonObject();
        createUserObj.addProperty("type", "createUser");
        JsonArray nameArray = new JsonArray();
        for (int i = 0; i < listData.size(); i++) {
            if (TextUtils.isEmpty(listData.get(i).archiveId)) {
                JsonObject nameObj = new JsonObject();
                nameObj.addProperty("name", listData.get(i).name);
                nameObj.addProperty("phone", listData.get(i).getPhone());
                nameArray.add(nameObj);
            }
        }

        createUserObj.add("data", nameArray);
        members.add(createUserObj);

        attrsObject.add("members", members);

        return attrsObject;
    }

    /**
     * 创建单位接口返回结果
     */
    public OrganizeModel applyOrganizeInfo(JsonObject attrs, OrganizeModel organizeModel) {
        // Only keys present in attrs are copied, and absent ones leave the model's fields as they
        // were; each value is read with getAsString, so the values are expected to be primitives.
        // The same model instance is returned.
        if (attrs.has("oid")) {
            String oid = attrs.get("oid").getAsString();
            organizeModel.oid = oid;
        }

        if (attrs.has("datetime")) {
            organizeModel.datetime = attrs.get("datetime").getAsString();
        }

        if (attrs.has("auth")) {
            organizeModel.auth = attrs.get("auth").getAsString();
        }

        if (attrs.has("adminJID")) {
            organizeModel.adminJID = attrs.get("adminJID").getAsString();
        }

        if (attrs.has("adminName")) {
            organizeModel.adminName = attrs.get("adminName").getAsString();
        }

        if (attrs.has("adminPhone")) {
            organizeModel.adminPhone = attrs.get("adminPhone").getAsString();
        }

        return organizeModel;
    }

    /**
     * 获取带单位oid的成员attrs
     */
    public JsonObject buildOrganizeAttrsWithOid(String oid, OrganizeModel organizeModel, ArrayList<OrganizeMemberModel> listData) {
        // Same member split as buildOrganizeAttrs, plus the oid, but without the industry or area
        // fields.
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("oid", oid);
        attrsObject.addProperty("title", organizeModel.title);
        attrsObject.addProperty("headIcon", organizeModel.headIcon);

        JsonArray members = new JsonArray();
        JsonObject userObj = new JsonObject();
        userObj.addProperty("type", "user");
        JsonArray archiveIdArray = new JsonArray();
        for (int i = 0; i < listData.size(); i++) {
            if (!TextUtils.isEmpty(listData.get(i).archiveId)) {
                archiveIdArray.add(listData.get(i).archiveId);
            }
        }
        userObj.add("data", archiveIdArray);
        members.add(userObj);

        JsonObject createUserObj = new JsonObject();
        createUserObj.addProperty("type", "createUser");
        JsonArray nameArray = new JsonArray();
        for (int i = 0; i < listData.size(); i++) {
            if (TextUtils.isEmpty(listData.get(i).archiveId)) {
                JsonObject nameObj = new JsonObject();
                nameObj.addProperty("name", listData.get(i).name);
                nameObj.addProperty("phone", listData.get(i).getPhone());
                nameArray.add(nameObj);
            }
        }

        createUserObj.add("data", nameArray);
        members.add(createUserObj);

        attrsObject.add("members", members);

        return attrsObject;
    }

    /**
     * 解析域成员
     */
    public ArrayList<OrganizeMemberModel> parseMembers(JsonObject domains) {
        // The admin, when present, comes first and is flagged isAdmin; members from infos follow
        // in array order with isAdmin left at its default. Missing keys leave fields unset, and
        // each infos element is cast to JsonObject, so a non-object element throws
        // ClassCastException.
        ArrayList<OrganizeMemberModel> listModel = new ArrayList<>();

        if (domains.has("admin")) {
            JsonObject admin = domains.getAsJsonObject("admin");
            OrganizeMemberModel model = new OrganizeMemberModel();
            if (admin.has("archiveId")) {
                model.archiveId = admin.get("archiveId").getAsString();
            }

            if (admin.has("headIcon")) {
                model.icon = admin.get("headIcon").getAsString();
            }

            if (admin.has("name")) {
                model.name = admin.get("name").getAsString();
            }

            model.isAdmin = true;
            listModel.add(model);
        }

        if (domains.has("infos")) {
            JsonArray jsonArray = domains.getAsJsonArray("infos");

            for(int i = 0; i < jsonArray.size(); i++) {
                JsonObject obj = (JsonObject) jsonArray.get(i);

                OrganizeMemberModel model = new OrganizeMemberModel();
                if (obj.has("headIcon")) {
                    model.icon = obj.get("headIcon").getAsString();
                }

                if (obj.has("name")) {
                    model.name = obj.get("name").getAsString();
                }

                if (obj.has("archiveId")) {
                    model.archiveId = obj.get("archiveId").getAsString();
                }

                listModel.add(model);
            }
        }

        return listModel;
    }

    /**
     * 根据返回的 users（t1: archiveId，t2: phone）回填成员的 archiveId
     */
    public ArrayList<OrganizeMemberModel> mergeArchiveIds(JsonObject domain, ArrayList<OrganizeMemberModel> listData) {
        // Each entry in users pairs t1, an archive id, with t2, a phone. A probe model built from
        // them is matched with contains and indexOf, so matching follows
        // OrganizeMemberModel.equals, and only the first equal member gets the archive id.
        // Unmatched entries are ignored, and without a users key the list is returned unchanged.
        if (domain.has("users")) {
            JsonArray users = domain.getAsJsonArray("users");

            for(int i = 0; i < users.size(); i++) {
                JsonObject obj = (JsonObject) users.get(i);

                OrganizeMemberModel model = new OrganizeMemberModel();
                if (obj.has("t1")) {
                    model.archiveId = obj.get("t1").getAsString();
                }

                if (obj.has("t2")) {
                    model.phone = obj.get("t2").getAsString();
                }

                if (listData.contains(model)) {
                    listData.get(listData.indexOf(model)).archiveId = model.archiveId;
                }
            }
        }
        return listData;
    }

    /**
     * 获取删除单位成员接口attrs
     */
    public JsonObject buildDeleteMembersAttrs(String oid, OrganizeModel organizeModel, String type, ArrayList<OrganizeMemberModel> deleteList) {
        // Every member in deleteList contributes its archiveId in list order, with no filtering of
        // empty ones; type is passed through unchanged.
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("oid", oid);
        attrsObject.addProperty("title", organizeModel.title);
        attrsObject.addProperty("headIcon", organizeModel.headIcon);

        attrsObject.addProperty("type", type);

        JsonArray archiveIdArray = new JsonArray();
        for (int i = 0; i < deleteList.size(); i++) {
            archiveIdArray.add(deleteList.get(i).archiveId);
        }
        attrsObject.add("archiveIds", archiveIdArray);

        return attrsObject;
    }
}
