package com.dorravex.OAConnect.task.okhttphelper.callback;

import okhttp3.Response;

/**
 * OkHttpTask 的回调。parseNetworkResponse turns the okhttp response into the result; onResult and
 * onError are then called on the okhttp thread, so a callback that touches views must post to the
 * UI thread itself.
 */
public abstract class ResponseCallback<T>
{
    /**
     * Reads a successful (2xx) response. An exception thrown here is reported through onError.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /**
     * 请求成功：默认交给 onSuccess
     */
    public void onResult(Object object)
    {
        onSuccess(object);
    }

    public void onSuccess(Object object)
    {
    }

    /**
     * 请求失败：默认交给 onFailure
     */
    public void onError(Exception e)
    {
        onFailure(e);
    }

    public void onFailure(Exception e)
    {
    }
}
