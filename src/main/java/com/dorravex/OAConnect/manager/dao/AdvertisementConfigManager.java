/*
 * Stores the settings of the single advertisement shown at the top of the chat list. The image,
 * URL and enabled state go into one System_Config_Model row under a fixed system name, saved
 * through the inherited save_System_Config. Width and height go into ShareUtilAd integer entries
 * instead. getAdConfig returns a disabled model when no row is stored, and width and height read
 * back as 0 if they were never saved.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.Context;

import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.util.ShareUtilAd;
import com.dorravex.System.System_ConfigManager;

/**
 * 功能: 聊天列表的顶部广告，本地广告信息存储
 *
 */
public class AdvertisementConfigManager extends System_ConfigManager {
    // 广告id
    private String systemName = "ChatMessageListAdvertisement";

    public AdvertisementConfigManager(Context context) {
        super(context);
    }

    /*
     * 设置广告相关信息 (image),(URL)
     */
    public void saveAdConfig(String image, String URL, String state, int adWidth, int adHeight) {

        System_Config_Model adConfigModel = new System_Config_Model();
        adConfigModel.System_Name = systemName;

        // The image goes in System_Type and the URL in System_Value, so readers of getAdConfig
        // must take them from these same fields.
        adConfigModel.System_Type = image;
        adConfigModel.System_Value = URL;
        adConfigModel.System_Enable = state;

        ShareUtilAd.setInt("ad7", adWidth);
        ShareUtilAd.setInt("ad8", adHeight);

        // 保存
        save_System_Config(adConfigModel);
    }

    /**
     * 查询当前广告相关信息
     */
    public System_Config_Model getAdConfig() {
        System_Config_Model model = getModel(systemName);
        // With no stored row, a fresh model whose enable flag is "0" is returned, so callers never
        // receive null.
        if (model==null){
            model= new System_Config_Model();
            model.setSystem_Enable("0");
        }
        return model;
    }

    /**
     * 获取广告显示的宽度
     */
    public int getAdWidth() {
        return ShareUtilAd.getInt("ad7", 0);
    }

    /**
     * 获取广告显示的高度
     */
    public int getAdHeight() {
        return ShareUtilAd.getInt("ad8", 0);
    }

}
