/*
 * Wraps one page of market info items; data is null when the JSON omits it.
 */
package com.dorravex.OAConnect.model.industry;

import com.dorravex.OAConnect.model.MarketInfo;
import java.util.List;

/**
 * 行情资讯一页（Gson 读取）
 */
public class MarketInfoModel {
    private List<MarketInfo> data;

    public List<MarketInfo> getData() {
        return data;
    }
}
