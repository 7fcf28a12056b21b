/*
 * Stores the post types each circle offers. For every circle object in a synced JSON list, it
 * parses the post types, replaces that circle's link rows in CircleInfoPostTypeDao and writes the
 * type definitions through CirclePostTypeDao. saveCircleList drives saveCirclePostTypes, which
 * drives replaceCirclePostTypes. initDefaultPostTypes seeds a fixed set of types only when the
 * type table is empty.
 */
package com.dorravex.OAConnect.manager.bll.circle;

import com.dorravex.OAConnect.manager.circle.CircleInfoPostTypeDao;
import com.dorravex.OAConnect.manager.circle.CirclePostTypeDao;
import com.dorravex.OAConnect.manager.circle.parser.CirclePostTypeParser;
import com.dorravex.OAConnect.model.circle.circle_info_posttype;
import com.dorravex.OAConnect.model.circle.circle_posttype;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CirclePostTypeManager {

    static CirclePostTypeManager instance;

    public static CirclePostTypeManager getInstance() {
        if (instance == null) {
            instance = new CirclePostTypeManager();
        }
        return instance;
    }

    /**
     * 保存同步圈子列表的数据
     */
    public boolean saveCircleList(JsonArray jsonArrayAddCircleList) {
        boolean bFlag = false;
        try {
            MyLogUtil.i("----保存同步圈子数据或全量拉取圈子数据到数据库---" + jsonArrayAddCircleList.toString());
            // Stops at the first circle whose post types fail to save and returns false; circles
            // before it stay saved.
            for (int i = 0; i < jsonArrayAddCircleList.size(); i++) {
                // An element that is not a JSON object makes getAsJsonObject throw, which the
                // outer catch turns into false.
                JsonObject jsonObj = jsonArrayAddCircleList.get(i).getAsJsonObject();
                // The id defaults to empty, and when an object carries both "id" and "circleId"
                // the later "circleId" wins.
                String circle_id = "";
                if (jsonObj.has("id")) {
                    circle_id = jsonObj.get("id").getAsString();
                }
                if (jsonObj.has("circleId")) {
                    circle_id = jsonObj.get("circleId").getAsString();
                }
                if (!saveCirclePostTypes(jsonObj, circle_id)) {
                    return bFlag;
                }
            }
            bFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bFlag;
    }

    /**
     * 保存圈子的贴子类型
     */
    public boolean saveCirclePostTypes(JsonObject jsonObj, String circle_id) {
        // Returns false instead of throwing when parsing or any database step fails.
        boolean bFlag = false;
        try {
            MyLogUtil.i("----保存某个圈子下的贴子类型数据到数据库---" + jsonObj.toString());
            List<circle_posttype> ModelList = CirclePostTypeParser.getInstance().parsePostTypeList(jsonObj);
            replaceCirclePostTypes(ModelList, circle_id);
            bFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Rebuilds one circle's links from scratch: old links for circle_id are deleted first, so
     * types no longer listed disappear, then one link per parsed type is saved. For example,
     * circle "c1" with parsed types 2 and 5 ends with exactly the links (c1,2) and (c1,5). The
     * type definitions that the links refer to by posttypeid are written last with replaceAll.
     */
    private void replaceCirclePostTypes(List<circle_posttype> ModelList, String circle_id) {
        List<circle_info_posttype> circle_info_posttype_List = new ArrayList<circle_info_posttype>();
        CircleInfoPostTypeDao.getInstance().deleteByCircleId(circle_id);
        for (circle_posttype model : ModelList) {
            circle_info_posttype_List.add(new circle_info_posttype(circle_id, model.getPosttypeid()));
        }
        CircleInfoPostTypeDao.getInstance().saveAll(circle_info_posttype_List);
        CirclePostTypeDao.getInstance().replaceAll(ModelList);
    }

    public void initDefaultPostTypes() {
        List<circle_posttype> circle_posttypeList = CirclePostTypeDao.getInstance().queryAll();
        // Seeds only when queryAll gives null or an empty list, so types already stored are left
        // alone; the eight defaults use ids "1" to "8".
        if (circle_posttypeList == null || (circle_posttypeList != null && circle_posttypeList.size() <= 0)) {
            List<circle_posttype> circle_posttype_list = new ArrayList<circle_posttype>();
            circle_posttype_list.add(new circle_posttype("1", "普通贴"));
            circle_posttype_list.add(new circle_posttype("2", "猪病贴"));
            circle_posttype_list.add(new circle_posttype("3", "问诊贴"));
            circle_posttype_list.add(new circle_posttype("4", "求购贴"));
            circle_posttype_list.add(new circle_posttype("5", "供应贴"));
            circle_posttype_list.add(new circle_posttype("6", "技术贴"));
            circle_posttype_list.add(new circle_posttype("7", "求职贴"));
            circle_posttype_list.add(new circle_posttype("8", "招聘贴"));
            CirclePostTypeDao.getInstance().replaceAll(circle_posttype_list);
        }
    }
}
