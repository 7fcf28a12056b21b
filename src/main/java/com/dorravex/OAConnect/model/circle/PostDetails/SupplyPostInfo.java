package com.dorravex.OAConnect.model.circle.PostDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supply (供应) post details. Every field starts as an empty string, so getters return "" rather than
 * null until the object is parsed or set.
 */
public class SupplyPostInfo extends BasePostInfo {
    private String productName = "";
    private String total = "";
    private String phone = "";
    private String unitPrice = "";
    private String content = "";

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Fills this object in place from a JSON string and returns it for chaining. Keys are read in
     * the order below. The first missing key throws and is logged; that field and every later one
     * keep their previous values.
     */
    public SupplyPostInfo getPostJsonObject(String jsonStr){
        try {
            JSONObject detailJsonObjs = new JSONObject(jsonStr);
            productName = detailJsonObjs.getString("productName");
            total = detailJsonObjs.getString("total");
            phone = detailJsonObjs.getString("phone");
            unitPrice = detailJsonObjs.getString("unitPrice");
            content = detailJsonObjs.getString("content");
            summary = detailJsonObjs.getString("summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
