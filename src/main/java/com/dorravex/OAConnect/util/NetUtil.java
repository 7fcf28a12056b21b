/*
 * Sends blocking HTTP requests with OkHttp and returns the reply body as bytes. get, postWithFile
 * and postWithFileList only build the request and pass the builder to execute. execute adds the
 * User-Agent and any stored cookie, runs the call and closes the response. Multipart bodies start
 * from form, which adds the text fields before the file parts.
 */
package com.dorravex.OAConnect.util;

import com.dorravex.OAConnect.manager.bll.CookieStore;
import com.dorravex.OAConnect.model.circle.FormFile;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for worker threads: GET, and multipart uploads to the upload server. Each
 * returns the reply body, or null when the server answers with an error status.
 */
public class NetUtil {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    /**
     * Builds a new client on each call, with 30 s to connect and 60 s to read or write.
     */
    private static OkHttpClient client() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static boolean isNetWorkAvailable() {
        return NetworkManager.getInstance().isNetworkAvailable();
    }

    public static byte[] get(String url) throws IOException {
        return execute(new Request.Builder().url(url).get());
    }

    /**
     * Uploads one file under the form field "file", with the given text fields.
     */
    public static byte[] postWithFile(String url, Map<String, String> params, File file) throws IOException {
        MultipartBody.Builder body = form(params);
        body.addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file));
        return execute(new Request.Builder().url(url).post(body.build()));
    }

    /**
     * Uploads several files, each under its own parameter name and content type.
     */
    public static byte[] postWithFileList(String url, Map<String, String> params, FormFile[] files) throws IOException {
        MultipartBody.Builder body = form(params);
        for (FormFile f : files) {
            // A file without a content type is sent as application/octet-stream.
            MediaType type = f.getContentType() == null ? OCTET : MediaType.parse(f.getContentType());
            body.addFormDataPart(f.getParameterName(), f.getFilname(), RequestBody.create(type, f.getFile()));
        }
        return execute(new Request.Builder().url(url).post(body.build()));
    }

    private static MultipartBody.Builder form(Map<String, String> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Null params means the form has no text fields.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        return body;
    }

    private static byte[] execute(Request.Builder builder) throws IOException {
        builder.header("User-Agent", StringUtil.getAppVersion());
        // The cookie header is added only when the store holds a non-empty cookie string.
        String cookie = CookieStore.getInstance().loadCookieString();
        if (StringUtil.notEmpty(cookie)) {
            builder.header("cookie", cookie);
        }
        // Network failures and timeouts reach the caller as IOException. A reply outside the 2xx
        // range gives null instead.
        Response response = client().newCall(builder.build()).execute();
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            // The body is read completely before the finally block closes the response; reading it
            // after the close would fail.
            return response.body().bytes();
        } finally {
            response.close();
        }
    }
}
