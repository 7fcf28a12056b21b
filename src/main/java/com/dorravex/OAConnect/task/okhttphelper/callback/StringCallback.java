/*
 * Reads the whole response body as one String and hands it, through the cast in the untyped
 * onSuccess, to the String overload that subclasses override.
 */
package com.dorravex.OAConnect.task.okhttphelper.callback;

import okhttp3.Response;

/**
 * 以字符串返回响应体
 */
public abstract class StringCallback extends ResponseCallback<String>
{
    @Override
    public String parseNetworkResponse(Response response) throws Exception
    {
        return response.body().string();
    }

    @Override
    public void onSuccess(Object object)
    {
        onSuccess((String) object);
    }

    public void onSuccess(String result)
    {
    }
}
