/*
 * Common factory so callers can get a request body without knowing its encoding.
 */
package com.dorravex.OAConnect.task.okhttphelper.body;

import okhttp3.RequestBody;

/**
 * 请求体提供者
 *
 */
public interface RequestBodyProvider
{
    RequestBody createBody();
}
