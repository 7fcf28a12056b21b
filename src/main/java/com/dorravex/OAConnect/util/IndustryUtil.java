/*
 * Holds app-id constants and small helpers that pick per-app values by comparing those constants,
 * plus one helper that adds the user's three label levels to a JSON object. Every comparison is
 * between fixed strings, so the answers from isIndustryApp, isQlwApp and getIndustryIconUrl are
 * set by the constant values and not by any runtime input. addProperty reads the cached label from
 * UserLabelCache each time it is called.
 */
package com.dorravex.OAConnect.util;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.model.industry.UserLabelModel;
import com.google.gson.JsonObject;

public class IndustryUtil
{
    public static final String APPID_ZNT = "com.dorravex.OAConnect";
    public static final String APPID_TLW = "com.nxin.tlw";
    public static final String APPID_GJW = "com.nxin.gjw";
    public static final String APPID_DLW = "com.nxin.dlw";
    public static final String APPID_YLW = "com.nxin.yu";
    public static final String APPID_QLW = "com.nxin.qlw";
    public static final String APPID_ZLW = "com.nxin.zlw";

    /**
     * 当前应用的行业id
     */
    public static int getIndustryId()
    {
        if (".t".equals(ApiConfig.loginEnvironment))
        {
        }

        // Returns 4 on every call.
        return 4;
    }

    public static JsonObject addProperty(JsonObject obj)
    {
        // Reads the cached label at call time. When none is cached, all three levels are written
        // as 0, so the keys are always present.
        UserLabelModel model = UserLabelCache.getUserLabel();
        if (model != null)
        {
            obj.addProperty("level1", model.getLevel1());
            obj.addProperty("level2", model.getLevel2());
            obj.addProperty("level3", model.getLevel3());
        }
        else
        {
            obj.addProperty("level1", 0);
            obj.addProperty("level2", 0);
            obj.addProperty("level3", 0);
        }

        // The same object is mutated and returned, so the call can be chained.
        return obj;
    }

    //是否是标准之外的app
    public static boolean isIndustryApp()
    {
        // The two constants hold different strings, so this always returns true.
        if (IndustryUtil.APPID_YLW.equals(IndustryUtil.APPID_ZNT))
        {
            return false;
        }

        return true;
    }
    
    //是否是APPID_QLW应用
    public static boolean isQlwApp()
    {
        // The two constants hold different strings, so this always returns false.
        if (IndustryUtil.APPID_QLW.equals(IndustryUtil.APPID_ZNT))
        {
            return true;
        }
        
        return false;
    }

    public static String getIndustryIconUrl()
    {
        // The branches are tested in order and the first true one returns. With the current
        // constant values, only the check of APPID_YLW against itself is true, so its URL is what
        // callers get. The final return is reached only if none of the comparisons match.
        if (IndustryUtil.APPID_ZNT.equals(IndustryUtil.APPID_YLW))
        {
            return "https://static.example/d4d4085f-9d04-4721-bcc5-683a05d06a61.png";
        }
        else if (IndustryUtil.APPID_ZLW.equals(IndustryUtil.APPID_YLW))
        {
            return "https://static.example/1b7a3f4e-865e-4661-8422-ac3211446591.png";
        }
        else if (IndustryUtil.APPID_DLW.equals(IndustryUtil.APPID_YLW))
        {
            return "https://static.example/fdfb6679-1250-49e9-ae25-31dc66cabb24.png";
        }
        else if (IndustryUtil.APPID_TLW.equals(IndustryUtil.APPID_YLW))
        {
            return "https://static.example/c3d88959-b3f8-48af-8f55-64a7cffd3526.png";
        }
        else if (IndustryUtil.APPID_YLW.equals(IndustryUtil.APPID_YLW))
        {
            return "https://static.example/c43fc168-62e0-41b0-af15-a4a4fb58d655.png";
        }
        else if (IndustryUtil.APPID_QLW.equals(IndustryUtil.APPID_YLW))
        {
            return "https://static.example/268952e8-72dd-46d2-bb08-020013ab1bba.png";
        }
        else if (IndustryUtil.APPID_GJW.equals(IndustryUtil.APPID_YLW))
        {
            return "https://static.example/b9d84053-26db-4592-925b-046aaa5be4fb.png";
        }

        return "https://static.example/d4d4085f-9d04-4721-bcc5-683a05d06a61.png";
    }
}
