package com.dorravex.OAConnect.manager.bll;

import android.content.Context;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 七牛云上传。Uploads a local file with a token the caller got from request 025008, through the
 * Qiniu SDK to ApiConfig.qiniuUploadHost, and reads back the keys of a finished video compression.
 */
public class QiniuManager {

    private static UploadManager uploadManager;

    protected Context context;

    public QiniuManager(Context context) {
        this.context = context;
    }

    public static QiniuManager create(Context context) {
        return new QiniuManager(context);
    }

    /**
     * One UploadManager for the app: a fixed zone whose only upload host is
     * ApiConfig.qiniuUploadHost, over https.
     */
    protected static synchronized UploadManager getUploadManager() {
        if (uploadManager == null) {
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{ApiConfig.qiniuUploadHost}))
                    .useHttps(true)
                    .connectTimeout(10)
                    .responseTimeout(60)
                    .build();
            uploadManager = new UploadManager(config);
        }
        return uploadManager;
    }

    /**
     * A null key lets the server name the file (from the token's policy, or the file hash). The
     * handler is called on the main thread with the server's JSON (key, hash, persistentId...).
     */
    public void uploadFileWithHandler(String filePath, String token, String key, UpCompletionHandler upCompletionHandler) {
        getUploadManager().put(filePath, key, token, upCompletionHandler, null);
    }

    /**
     * 查询七牛云的处理结果。Blocks on the network. Returns the compressed video's key and the
     * cover's key, in that order, once the processing has finished with code 0; otherwise an empty
     * list (or just what could be read).
     */
    public ArrayList<String> getCompressedVideoKeys(String persistentId) {
        ArrayList<String> keyList = new ArrayList<>();
        try {
            byte[] res = NetUtil.get("http://api.qiniu.com/status/get/prefop?id=" + persistentId);
            if (res == null) {
                return keyList;
            }
            JsonObject obj = (JsonObject) new JsonParser().parse(new String(res, "UTF-8"));
            MyLogUtil.i("QiniuManager--prefop:" + obj);
            if (!obj.has("code") || obj.get("code").getAsInt() != 0) {
                return keyList;
            }
            JsonArray items = obj.get("items").getAsJsonArray();
            keyList.add(items.get(0).getAsJsonObject().get("key").getAsString());
            keyList.add(URLDecoder.decode(items.get(1).getAsJsonObject().get("key").getAsString(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyList;
    }
}
