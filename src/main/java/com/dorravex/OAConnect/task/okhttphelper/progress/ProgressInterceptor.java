/*
 * After the call returns, this interceptor swaps the response body for a counting wrapper, so
 * progress is reported while the caller consumes the body.
 */
package com.dorravex.OAConnect.task.okhttphelper.progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

class ProgressInterceptor implements Interceptor
{
    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener progressListener)
    {
        listener = progressListener;
    }

    /**
     * Intercepts a given chain.
     */
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Response response = chain.proceed(chain.request());
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }
}
