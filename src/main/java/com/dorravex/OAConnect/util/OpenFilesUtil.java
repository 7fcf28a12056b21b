/*
 * Opens a file in another app through an ACTION_VIEW intent, choosing the MIME type from the
 * file's extension.
 */
package com.dorravex.OAConnect.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 打开文件 with the app the system offers for its type; throws when none can open it.
 */
public class OpenFilesUtil {

    private Context context;

    private OpenFilesUtil(Context context) {
        this.context = context;
    }

    public static OpenFilesUtil getInstance(Context context) {
        return new OpenFilesUtil(context);
    }

    public void OpenFile(File file) {
        String ext = FileUtil.getExtensionName(file.getName());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a context that is not an Activity needs NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
