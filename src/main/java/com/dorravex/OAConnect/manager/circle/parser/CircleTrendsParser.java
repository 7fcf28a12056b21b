/*
 * Parses a circle activity feed. parseTrendsList walks the "trend" array and sends each object to
 * parseTrend, which copies every known key into a circle_trends_list_model and then derives the
 * message type. Entries without an "id" get a generated one whose counter is shared by all parses
 * in the process.
 */
package com.dorravex.OAConnect.manager.circle.parser;

import com.dorravex.OAConnect.model.circle.circle_trend_TypeEnum;
import com.dorravex.OAConnect.model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleTrendsParser {
    static CircleTrendsParser instance;
    /**
     * Static, so numbering continues across calls and instances; incrementAndGet hands out 1, 2, 3
     * and so on even when threads parse at once, so generated ids differ in their suffix within
     * one process run.
     */
    private static final AtomicInteger localIdSeq = new AtomicInteger();

    public static CircleTrendsParser getInstance() {
        if (instance == null) {
            instance = new CircleTrendsParser();
        }
        return instance;
    }

    public List<circle_trends_list_model> parseTrendsList(JSONObject trendsObj) {
        List<circle_trends_list_model> modelist = new ArrayList<>();
        try {
            // A null trendsObj or a missing "trend" array is caught by the outer handler, and an
            // empty list is returned.
            JSONArray trendJsonArray = trendsObj.getJSONArray("trend");
            for (int i = 0; i < trendJsonArray.length(); i++) {
                // Per-entry catch: a non-object entry or a failing field skips only that entry,
                // and the rest are still added.
                try {
                    JSONObject trendJsonObj = trendJsonArray.getJSONObject(i);
                    modelist.add(parseTrend(trendJsonObj));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }catch (Exception ext){
            ext.printStackTrace();
        }
        return modelist;
    }

    public circle_trends_list_model parseTrend(JSONObject trendsObj) throws JSONException {
        String jsonStr = trendsObj.toString();
        // Logs the whole raw entry on every call.
        MyLogUtil.i("=====circle_trends_list_model-content:" + jsonStr);
        circle_trends_list_model model = new circle_trends_list_model();
        if (trendsObj.has("content")) {
            model.setCmtCont(trendsObj.getString("content"));
        }
        // Checked after "content", so when both exist cmtCont wins; either key fills the same
        // comment-text field.
        if (trendsObj.has("cmtCont")) {
            model.setCmtCont(trendsObj.getString("cmtCont"));
        }
        if (trendsObj.has("commentId")) {
            model.setCommentId(trendsObj.getString("commentId"));
        }
        if (trendsObj.has("date")) {
            model.setDate(trendsObj.getString("date"));
        }
        if (trendsObj.has("fromArchiveId")) {
            model.setFromArchiveId(trendsObj.getString("fromArchiveId"));
        }
        if (trendsObj.has("fromHeadIcon")) {
            model.setFromHeadIcon(trendsObj.getString("fromHeadIcon"));
        }
        if (trendsObj.has("fromName")) {
            model.setFromName(trendsObj.getString("fromName"));
        }
        if (trendsObj.has("ownerArchiveId")) {
            model.setOwnerArchiveId(trendsObj.getString("ownerArchiveId"));
        }
        if (trendsObj.has("postCont")) {
            model.setPostCont(trendsObj.getString("postCont"));
        }
        if (trendsObj.has("postId")) {
            model.setPostId(trendsObj.getString("postId"));
        }
        if (trendsObj.has("postImg")) {
            model.setPostImg(trendsObj.getString("postImg"));
        }
        if (trendsObj.has("replyCont")) {
            model.setReplyCont(trendsObj.getString("replyCont"));
        }
        if (trendsObj.has("replyId")) {
            model.setReplyId(trendsObj.getString("replyId"));
        }
        if (trendsObj.has("shareIcon")) {
            model.setShareIcon(trendsObj.getString("shareIcon"));
        }
        if (trendsObj.has("shareSummary")) {
            model.setShareSummary(trendsObj.getString("shareSummary"));
        }
        if (trendsObj.has("shareUrl")) {
            model.setShareUrl(trendsObj.getString("shareUrl"));
        }

        if (trendsObj.has("toArchiveId")) {
            model.setToArchiveId(trendsObj.getString("toArchiveId"));
        }
        if (trendsObj.has("toName")) {
            model.setToName(trendsObj.getString("toName"));
        }
        if (trendsObj.has("trendType")) {
            model.setTrendType(trendsObj.getString("trendType"));
        }

        if (trendsObj.has("postOwnerName")) {
            model.setPostOwnerName(trendsObj.getString("postOwnerName"));
        }
        // Without an "id", the id is built from DateUtil.currentTime() and a running counter
        // rather than from the entry, so it is not tied to the entry's own data.
        if (trendsObj.has("id")) {
            model.setTrendsId(trendsObj.getString("id"));
        }else{
            // Example: with the counter at 4, an entry without an id gets the currentTime() value
            // followed by "_5".
            model.setTrendsId("" + DateUtil.currentTime() + "_" + localIdSeq.incrementAndGet());
        }
        //根据动态类型设置消息类型
        model.setType(circle_trend_TypeEnum.setCircle_trend_TypeEnum(model.getTrendType()));
        return model;
    }
}
