/*
 * Collects URL-encoded form fields in one shared builder; createBody builds a body holding every
 * field added so far.
 */
package com.dorravex.OAConnect.task.okhttphelper.body;

import okhttp3.FormBody;
import okhttp3.RequestBody;

// 表单请求体提供者
public class FormRequestBody implements RequestBodyProvider
{
    private FormBody.Builder builder = new FormBody.Builder();

    public void addField(String key, String value)
    {
        builder.add(key, value);
    }

    @Override
    public RequestBody createBody()
    {
        return builder.build();
    }
}
