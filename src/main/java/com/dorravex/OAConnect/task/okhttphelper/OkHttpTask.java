/*
 * Wraps one okhttp request with optional progress reporting. The builder collects the url, body
 * provider, headers and listeners. The constructor builds a dedicated client with 60-second
 * timeouts, adds ProgressHelper's network interceptor when a download listener is set, and wraps
 * the body for upload progress. enqueue stores the Call so that cancel can stop it, and its
 * callback hands the parsed result to onResult or any failure to onError.
 */
package com.dorravex.OAConnect.task.okhttphelper;

import com.dorravex.OAConnect.task.okhttphelper.body.RequestBodyProvider;
import com.dorravex.OAConnect.task.okhttphelper.callback.ResponseCallback;
import com.dorravex.OAConnect.task.okhttphelper.progress.ProgressHelper;
import com.dorravex.OAConnect.task.okhttphelper.progress.ProgressListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传/下载任务。With a body the request is a POST (upload progress reported while the body is
 * written), without one a GET (download progress reported while the response is read). The
 * request always runs asynchronously; results reach the ResponseCallback on the okhttp thread.
 */
public class OkHttpTask
{
    private final OkHttpClient client;
    private final Request request;
    /**
     * Null until enqueue, so cancel before then does nothing; each enqueue replaces it, so cancel
     * reaches only the latest call.
     */
    private Call call;

    private OkHttpTask(OkHttpTaskBuilder builder)
    {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        if (builder.downloadListener != null)
        {
            // Added only when a listener is set, so tasks without download progress use a plain
            // client.
            clientBuilder.addNetworkInterceptor(ProgressHelper.createInterceptor(builder.downloadListener));
        }
        client = clientBuilder.build();

        // Headers added through the builder are already on this Request.Builder.
        Request.Builder requestBuilder = builder.requestBuilder.url(builder.url);
        if (builder.body != null)
        {
            RequestBody body = builder.body.createBody();
            if (builder.uploadListener != null)
            {
                // The provider's body is wrapped only when an upload listener is set.
                body = ProgressHelper.wrapRequestBody(body, builder.uploadListener);
            }
            // Without a body, Request.Builder's default GET is used.
            requestBuilder.post(body);
        }
        request = requestBuilder.build();
    }

    public void enqueue(final ResponseCallback callback)
    {
        call = client.newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                Object result;
                try
                {
                    // A non-2xx status is turned into an IOException so that it reaches onError
                    // like a network failure.
                    if (!response.isSuccessful())
                    {
                        throw new IOException("response code " + response.code());
                    }
                    // Runs on okhttp's thread before the response is closed, so the parser must
                    // read the body here.
                    result = callback.parseNetworkResponse(response);
                }
                catch (Exception e)
                {
                    callback.onError(e);
                    return;
                }
                finally
                {
                    // Closes the response on both the success and the error path, before onResult
                    // runs.
                    response.close();
                }
                // Called outside the try, so an exception thrown by onResult is not routed to
                // onError.
                callback.onResult(result);
            }
        });
    }

    /**
     * Same as enqueue: the request never blocks the calling thread.
     */
    public void execute(ResponseCallback callback)
    {
        enqueue(callback);
    }

    public void cancel()
    {
        if (call != null)
        {
            call.cancel();
        }
    }

    public static class OkHttpTaskBuilder
    {
        private String url;
        private RequestBodyProvider body;
        private final Request.Builder requestBuilder = new Request.Builder();
        private ProgressListener uploadListener;
        private ProgressListener downloadListener;

        public OkHttpTaskBuilder url(String url)
        {
            this.url = url;
            return this;
        }

        /**
         * params and body set the same field; the last call wins.
         */
        public OkHttpTaskBuilder params(RequestBodyProvider body)
        {
            this.body = body;
            return this;
        }

        public OkHttpTaskBuilder body(RequestBodyProvider body)
        {
            return params(body);
        }

        public OkHttpTaskBuilder addHeader(String name, String value)
        {
            // okhttp rejects a null header value
            if (value != null)
            {
                requestBuilder.addHeader(name, value);
            }
            return this;
        }

        public OkHttpTaskBuilder header(String name, String value)
        {
            return addHeader(name, value);
        }

        public OkHttpTaskBuilder uploadProgress(ProgressListener listener)
        {
            this.uploadListener = listener;
            return this;
        }

        /**
         * An alias for upload progress, not for download progress.
         */
        public OkHttpTaskBuilder progressListener(ProgressListener listener)
        {
            return uploadProgress(listener);
        }

        public OkHttpTaskBuilder downloadProgress(ProgressListener listener)
        {
            this.downloadListener = listener;
            return this;
        }

        public OkHttpTask build()
        {
            return new OkHttpTask(this);
        }
    }
}
