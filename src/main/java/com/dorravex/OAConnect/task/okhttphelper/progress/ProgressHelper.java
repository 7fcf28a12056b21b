/*
 * Static entry points for progress tracking: one wraps an outgoing body to count bytes written,
 * the other builds an interceptor that counts response bytes read.
 */
package com.dorravex.OAConnect.task.okhttphelper.progress;

import okhttp3.Interceptor;
import okhttp3.RequestBody;

/**
 * 进度监听管理者
 */

public class ProgressHelper
{

    public static RequestBody wrapRequestBody(RequestBody requestBody, ProgressListener progressListener)
    {
        return new ProgressRequestBody(requestBody, progressListener);
    }

    public static Interceptor createInterceptor(ProgressListener progressListener)
    {
        return new ProgressInterceptor(progressListener);
    }
}
