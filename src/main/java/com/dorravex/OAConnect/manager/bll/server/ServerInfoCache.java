/*
 * Persists a server-function JSON object and the time it was saved, with both keys suffixed by the
 * current user label's level1 value, and reads them back as raw text or as a parsed ZntServerInfo.
 * Because every accessor builds its key the same way, data saved under one level1 value is not
 * seen once that value changes.
 */
package com.dorravex.OAConnect.manager.bll.server;

import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.model.server.function.ZntServerInfo;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.google.gson.JsonObject;

public class ServerInfoCache {
    private static final String domainKey = "znt_server_function2_7_5";
    private static final String timerKey = "znt_server_function2_7_5_timer";

    /**
     * Shared monitor taken inside each accessor on top of the class-level synchronized, so reads
     * and writes run one at a time.
     */
    static final byte[] lock = new byte[0];

    /**
     * A null domain is ignored and both stored values stay as they were; otherwise the JSON text
     * is written first, then the save time.
     */
    public static synchronized void saveDomain(JsonObject domain) {
        synchronized (lock) {
            if (domain != null) {
                ShareUtilMain.setString(domainKey + "_" + UserLabelCache.getUserLabel().getLevel1(), domain.toString());
                ShareUtilMain.setString(timerKey + "_" + UserLabelCache.getUserLabel().getLevel1(), DateUtil.getCurrentDateTime());
            }
        }
    }

    public static synchronized String loadDomain() {
        synchronized (lock) {
            return ShareUtilMain.getString(domainKey + "_" + UserLabelCache.getUserLabel().getLevel1(), "");
        }
    }

    public static synchronized String getLastUpdateTime() {
        synchronized (lock) {
            // With nothing stored yet, this reports the current time rather than an empty value.
            return ShareUtilMain.getString(timerKey + "_" + UserLabelCache.getUserLabel().getLevel1(), DateUtil.getCurrentDateTime());
        }
    }

    public static synchronized ZntServerInfo getServerInfo() {
        String data = loadDomain();
        return JsonUtils.parserJSONObject(data,ZntServerInfo.class);
    }


}
