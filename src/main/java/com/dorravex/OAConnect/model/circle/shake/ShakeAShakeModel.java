/*
 * Holds one shake result, and getShakeUser fills its display fields from the JSON text in
 * json_content. The "attrs" member of that JSON is itself a JSON string holding archiveId,
 * nickName, headIcon, distance and sex.
 */
package com.dorravex.OAConnect.model.circle.shake;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇 model
 */
public class ShakeAShakeModel {
    public ShakeAShakeModel() {
    }

    public int id = 0;//ID
    public String dataid = "";//用户ID
    public String title = "";//标题
    public String content = "";//内容
    public String imageurl = "";//图标地址
    public String remark = "";//备注

    public String json_content = "";//json

    public int type = 1;
    public String url = "";

    /**
     * Overwrites the fields in place and returns this for chaining. Without "attrs" nothing
     * changes. A missing key makes getString throw, and the exception is only printed; fields
     * assigned before it keep their new values, so if nickName is missing, dataid is already
     * updated.
     */
    public ShakeAShakeModel getShakeUser() {
        JSONObject parentJsonObjs = null;
        try {
            parentJsonObjs = new JSONObject(json_content);
            if (parentJsonObjs.has("attrs")) {
                String stDetail = parentJsonObjs.getString("attrs");
                JSONObject detailJsonObjs = new JSONObject(stDetail);

                dataid = detailJsonObjs.getString("archiveId");
                title = detailJsonObjs.getString("nickName");
                imageurl = detailJsonObjs.getString("headIcon");
                content = detailJsonObjs.getString("distance");
                remark = detailJsonObjs.getString("sex");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
