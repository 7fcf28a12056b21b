/*
 * Two reporting helpers. One posts a failed interface call's request and response to the server as
 * an error record. The other sends an analytics click event whose value is prefixed with the
 * user's cached label path.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;

import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.model.industry.LabelModel;
import com.dorravex.OAConnect.model.industry.UserLabelModel;
import com.dorravex.OAConnect.network.NetworkCallBack;
import com.dorravex.OAConnect.network.RequestHelper;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UMengUtil {
    public final static String JSON_FORMAT_ERROR = "1001";
    public final static String RESPONSE_CODE_ERROR = "1000";
    public final static String DATA_ANALYSIS_FAIL = "1002";//数据解析失败

    /**
     * 上传参数错误日志信息接口
     */
    public static void reportInterfaceError(Context mContext, String msg, JsonObject requestJson, String response) {
        //如果是上传日志的接口不处理
        if (requestJson.has("r") && !"111111".equals(requestJson.get("r").getAsString())) {
            // Runs only when the request has an "r" field whose value is not "111111", the id this
            // method itself passes to buildRequest below.
            Map<String, String> param = new HashMap<>();
            param.put("os", "android");

            param.put("eventId", msg);


            if (requestJson != null) {
                param.put("request", requestJson.toString());
            } else {
                param.put("request", "requestJson is null");
            }

            if (response != null) {
                param.put("response", response);
            } else {
                param.put("response", "response is null");
            }


            // The report time, formatted by DateUtil.
            param.put("datetime", DateUtil.date2Str(new Date()));

            JsonObject object = new JsonObject();

            // The map is sent as its toString text, in HashMap's "{key=value, ...}" form rather
            // than JSON, under a single "param" property.
            object.addProperty("param", param.toString());

            // The empty callback ignores the reply, so the outcome of the report is never checked.
            RequestHelper requestHelper = new RequestHelper(mContext, new NetworkCallBack() {
                @Override
                public void networkCallBack(ResponseEnvelope message) {

                }
            });

            requestHelper.sendRequest(1, "", ResponseParser.buildRequest("111111", 1, object, null));

        }
    }


    public static void umengEvent(Context mContext, String key, String content) {

        // With no cached user label, no event is sent at all.
        UserLabelModel userLabel = UserLabelCache.getUserLabel();

        if (userLabel != null) {
            LabelModel labelModel1 = userLabel.getLevel1_model();
            LabelModel labelModel2 = userLabel.getLevel2_model();
            LabelModel labelModel3 = userLabel.getLevel3_model();

            // Example: labels A, B and C with content X give "A_B_C_X". With only B present the
            // value is "_B_X", since an underscore goes before level 2, level 3 and the content
            // whatever came before.
            StringBuilder sbf = new StringBuilder();

            if (labelModel1 != null) {
                sbf.append(labelModel1.getLabel());
            }

            if (labelModel2 != null) {
                sbf.append("_");
                sbf.append(labelModel2.getLabel());
            }

            if (labelModel3 != null) {
                sbf.append("_");
                sbf.append(labelModel3.getLabel());
            }


            sbf.append("_");
            sbf.append(content);

            MyLogUtil.i("umengEvent-------" + key + "-----parameter:" + sbf.toString());
            // The full event is logged at info level before the key and value are passed to
            // Utils.onEventClick.
            Utils.onEventClick(mContext, key, sbf.toString());


        }


    }
}
