package com.dorravex.OAConnect.manager.bll;

import android.content.Context;

/**
 * 七牛图片上传 for the memo and document photos; the upload itself is QiniuManager's.
 */
public class QiNiuUploadBll extends QiniuManager {

    public QiNiuUploadBll(Context context) {
        super(context);
    }

    public static QiNiuUploadBll create(Context context) {
        return new QiNiuUploadBll(context);
    }
}
