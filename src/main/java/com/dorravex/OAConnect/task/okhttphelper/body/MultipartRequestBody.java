/*
 * Collects multipart/form-data parts (text fields, files and byte arrays) in one builder, and
 * createBody builds them in the order they were added.
 */
package com.dorravex.OAConnect.task.okhttphelper.body;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

// 多文件请求体提供者
public class MultipartRequestBody implements RequestBodyProvider
{
    /**
     * Every file and byte part is sent with this generic binary type, whatever the real content
     * is.
     */
    private final MediaType mediaType = MediaType.parse("application/octet-stream;charset=utf-8");

    private MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public void addField(String key, String value)
    {
        builder.addFormDataPart(key, value);
    }

    public void addFile(String key, File file)
    {
        String fileName = file.getName();
        // The file's own name becomes the part's filename, and OkHttp reads the file's contents
        // when the body is written.
        RequestBody body = RequestBody.create(mediaType, file);
        builder.addFormDataPart(key, fileName, body);
    }

    public void addBytes(String key, String fileName, byte[] bytes)
    {
        RequestBody body = RequestBody.create(mediaType, bytes);
        builder.addFormDataPart(key, fileName, body);
    }

    @Override
    public RequestBody createBody()
    {
        return builder.build();
    }
}
