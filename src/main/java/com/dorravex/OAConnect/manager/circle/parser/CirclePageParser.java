/*
 * Splits a circle page response into pinned and normal posts, handing each entry to
 * CirclePostParser. The two lists fail differently: parseTopList keeps what it parsed, while
 * parsePostList discards everything on any error.
 */
package com.dorravex.OAConnect.manager.circle.parser;

import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.circle.circle_post_top_info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CirclePageParser {
    static CirclePageParser instance;

    public static CirclePageParser getInstance() {
        if (instance == null) {
            instance = new CirclePageParser();
        }
        return instance;
    }

    /**
     * 解析置顶帖子列表数据
     *
     * @param jsonStr
     * @return
     */
    public List<circle_post_top_info> parseTopList(String jsonStr) {
        List<circle_post_top_info> topList = null;
        try {
            // Created before parsing, so malformed JSON or a missing "topList" yields an empty
            // list rather than null; a failure partway through the array returns the entries read
            // up to that point.
            topList = new ArrayList<>();

            JSONObject parentJsonObjs = new JSONObject(jsonStr);

            //置顶
            if (parentJsonObjs.has("topList")) {
                JSONArray topJsonObjsList = parentJsonObjs.getJSONArray("topList");
                for (int i = 0; i < topJsonObjsList.length(); i++) {
                    topList.add(CirclePostParser.getInstance().parseTopPost(topJsonObjsList.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topList;
    }

    /**
     * 解析帖子列表数据
     *
     * @param jsonStr
     * @return
     */
    public List<circle_list_model> parsePostList(String jsonStr) {
        List<circle_list_model> list;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Required: a missing "postList", or any post that parsePost rejects, throws
            // JSONException and the whole result becomes null, so one bad post hides all the
            // others.
            JSONArray postJsonObjsList = jsonObj.getJSONArray("postList");
            //正常帖子
            list = new ArrayList<>();
            for (int i = 0; i < postJsonObjsList.length(); i++) {
                list.add(CirclePostParser.getInstance().parsePost(postJsonObjsList.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
}
