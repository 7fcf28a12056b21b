/*
 * Keeps the server-sent label tree as one JSON string in ShareUtilMain storage and rebuilds
 * LabelModel objects from it on every read. Lookups go level by level: getLevel1Model finds a
 * top-level label by id, and findChildModel then searches the direct children of whatever parent
 * it is given. Saving and full parsing both hold LOCK, so a read never sees a half-written string.
 * handleCircleChanges does not touch label storage and only passes added and deleted circle arrays
 * on to the circle managers.
 */
package com.dorravex.OAConnect.manager.bll.label;

import android.text.TextUtils;

import com.dorravex.OAConnect.manager.bll.circle.CircleInfoManager;
import com.dorravex.OAConnect.manager.bll.circle.CirclePostTypeManager;
import com.dorravex.OAConnect.manager.json.industry.LabelJsonConverter;
import com.dorravex.OAConnect.model.industry.LabelModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class NetLabelCache {
    /**
     * Storage key for the raw JSON; the getter and both read paths use the same key.
     */
    private static final String NET_LABEL_TAG_KEY = "net_label_tag";

    /**
     * Zero-length array used only as a monitor; it is package-visible rather than private.
     */
    static final byte[] LOCK = new byte[0];

    // 保存网络下载的标签信息
    public static void saveNetLabelJson(JsonObject domain) {
        // A null domain is ignored, so the previously stored JSON stays in place.
        synchronized (LOCK) {
            if (domain != null) {
                ShareUtilMain.setString(NET_LABEL_TAG_KEY, domain.toString());
            }
        }
    }

    /**
     * Returns the raw string without taking LOCK, or an empty string when nothing has been saved.
     */
    public static String getNetLabelJson() {
        return ShareUtilMain.getString(NET_LABEL_TAG_KEY, "");
    }

    /**
     * Reparses the whole stored tree on each call and compares ids as strings, so id 12 matches a
     * model whose getId() is "12"; returns null when there is no match or nothing is stored.
     */
    public static LabelModel getLevel1Model(int id) {
        LabelModel model = null;
        List<LabelModel> netModels = getNetLabelModels();
        for(LabelModel m : netModels) {
            if(m.getId().equals(String.valueOf(id))) {
                model = m;
                break;
            }
        }
        return model;
    }

    /**
     * Searches only one level down; a null parent or an empty child list gives null, so passing in
     * a failed lookup result yields null.
     */
    public static LabelModel findChildModel(LabelModel pModel, int id) {
        LabelModel model = null;
        if(pModel != null) {
            List<LabelModel> children = pModel.getChildren();
            if(children != null && children.size() > 0) {
                for(LabelModel child : children) {
                    if(child.getId().equals(String.valueOf(id))) {
                        model = child;
                        break;
                    }
                }
            }
        }
        return model;
    }

    /**
     * Always returns a non-null list, which is empty when nothing is stored or there is no "infos"
     * array.
     */
    public static List<LabelModel> getNetLabelModels() {
        MyLogUtil.e("******************getNetInfos*******************");
        synchronized (LOCK) {
            List<LabelModel> labelModelList = new ArrayList<LabelModel>();
            String jsonData = ShareUtilMain.getString(NET_LABEL_TAG_KEY, "");
            if (!TextUtils.isEmpty(jsonData)) {
                JsonParser parser = new JsonParser();
                JsonObject domain = parser.parse(jsonData).getAsJsonObject();
                if(domain.has("infos")) {
                    try {
                        JsonArray infos = domain.getAsJsonArray("infos");
                        if(infos != null) {
                            for(int i=0;i<infos.size();i++) {
                                JsonObject jsonObject = infos.get(i).getAsJsonObject();
                                LabelModel model = LabelJsonConverter.fromJson(jsonObject);
                                labelModelList.add(model);
                            }

                        }
                    }catch (Exception e) {
                        // An exception partway through keeps the models already added, so a
                        // partial list can be returned.
                        e.printStackTrace();
                    }
                }

            }
            return labelModelList;
        }
    }

    /**
     * 解析圈子内容
     *
     * @param jsonDomains 圈子json
     */
    public static void handleCircleChanges(JsonObject jsonDomains) {
        //处理新增圈子
        if (jsonDomains.has("addCircle")) {
            // New circles go to both managers, while deletions below reach only CircleInfoManager;
            // when both keys are present, additions are handled first.
            JsonArray jsonArrayAddCircleInfoList = jsonDomains.getAsJsonArray("addCircle");
            CircleInfoManager.getInstance().addCircleInfo(jsonArrayAddCircleInfoList);
            CirclePostTypeManager.getInstance().saveCircleList(jsonArrayAddCircleInfoList);
        }
        // 处理删除圈子
        if (jsonDomains.has("deleteCircle")) {
            JsonArray jsonArrayDeleteCircleInfoList = jsonDomains.getAsJsonArray("deleteCircle");
            CircleInfoManager.getInstance().deleteCircleInfo(jsonArrayDeleteCircleInfoList);
        }
    }
}
