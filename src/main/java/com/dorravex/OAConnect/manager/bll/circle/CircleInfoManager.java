/*
 * Keeps the local circle table in step with JSON circle lists from the server. Added lists are
 * parsed by CircleInfoParser and saved. Deleted lists are parsed the same way, removed, and their
 * post-type links dropped. A lookup by circle id tells callers whether a circle is already stored,
 * and getInstance lazily creates the one shared instance.
 */
package com.dorravex.OAConnect.manager.bll.circle;

import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.manager.circle.CircleInfoPostTypeDao;
import com.dorravex.OAConnect.manager.circle.parser.CircleInfoParser;
import com.dorravex.OAConnect.model.circle.circle_info;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonArray;

import java.util.List;

public class CircleInfoManager extends BaseManager {

    static CircleInfoManager instance;

    public static CircleInfoManager getInstance() {
        if (instance == null) {
            instance = new CircleInfoManager();
        }
        return instance;
    }

    /**
     * 检查是否已存在圈子在本地存储
     */
    public boolean hasCircleInfo(String circleID) {
        // Matches on the circlelist_circleid column with the id as the only bound argument; any
        // row found means the circle exists.
        List<circle_info> datalist = CircleInfoDao.getInstance().queryList("circlelist_circleid=?", new String[]{circleID}, "");
        if (datalist.size() > 0) {
            return true;
        } else
            return false;
    }

    /**
     * 添加圈子
     */
    public boolean addCircleInfo(JsonArray jsonArrayAddCircleList) {
        boolean bFlag = false;
        // Any failure in parsing or saving is caught and logged, so callers see only false;
        // nothing here undoes rows saved before the failure.
        try {
            MyLogUtil.d(getClassName() + "--------------addCircleInfo----start----");
            CircleInfoParser parser = new CircleInfoParser();
            List<circle_info> ModelList = parser.parseCircleInfos(jsonArrayAddCircleList);
            CircleInfoDao.getInstance().saveAll(ModelList);
            MyLogUtil.d(getClassName() + "--------------addCircleInfo----end----");
            bFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
            MyLogUtil.d(getClassName() + "--------------addCircleInfo--------EX:" + e.toString() + "-------");
        }

        return bFlag;
    }

    /**
     * 删除圈子
     */
    public boolean deleteCircleInfo(JsonArray jsonArrayDeleteCircleList) {
        boolean bFlag = false;
        try {
            MyLogUtil.d(getClassName() + "--------------deleteCircleInfo----start----");
            CircleInfoParser parser = new CircleInfoParser();
            List<circle_info> ModelList = parser.parseCircleInfos(jsonArrayDeleteCircleList);
            CircleInfoDao.getInstance().deleteAll(ModelList);
            //删除圈子下面对应的贴子类型
            for (int i = 0; i < ModelList.size(); i++) {
                CircleInfoPostTypeDao.getInstance().deleteByCircleId(ModelList.get(i).getCircleid());
            }
            MyLogUtil.d(getClassName() + "--------------deleteCircleInfo----end----");
            bFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
            MyLogUtil.d(getClassName() + "--------------deleteCircleInfo--------EX:" + e.toString() + "-------");
        }

        return bFlag;
    }

}
