/*
 * Supplies a fixed JSON string as a request body typed as UTF-8 JSON.
 */
package com.dorravex.OAConnect.task.okhttphelper.body;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonRequestBody implements RequestBodyProvider
{
    private String json;
    private final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    public JsonRequestBody(String json)
    {
        this.json = json;
    }

    @Override
    public RequestBody createBody()
    {
        // Each call builds a fresh body from the same string.
        return RequestBody.create(mediaType, json);
    }
}
