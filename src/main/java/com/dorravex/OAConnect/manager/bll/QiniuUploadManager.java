package com.dorravex.OAConnect.manager.bll;

import android.content.Context;

/**
 * 七牛图片上传 for the web pages' uploadImage2Qiniu; the upload itself is QiniuManager's.
 */
public class QiniuUploadManager extends QiniuManager {

    public QiniuUploadManager(Context context) {
        super(context);
    }

    public static QiniuUploadManager create(Context context) {
        return new QiniuUploadManager(context);
    }
}
