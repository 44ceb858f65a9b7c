/*
 * A Volley request that sends a JSON text body and hands back the raw response body as a UTF-8
 * String.
 */
package com.jalvero.mobileapproval.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * Volley请求：请求体为JSON文本，响应按UTF-8解码后以String交给listener
 */
public class BaseMyObjectRequest extends Request<Object> {

    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";

    private final Response.Listener<Object> listener;
    private final String requestBody;

    public BaseMyObjectRequest(int method, String url, Object jsonBody,
                               Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        // toString turns a JSONObject into its JSON text. A null body sends no content.
        this.requestBody = jsonBody == null ? null : jsonBody.toString();
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // Decodes as UTF-8 whatever charset the headers name, and any received body counts as
        // success here.
        String json = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        // Runs on the queue's delivery thread, which is the main thread for this RequestQueue
        // constructor.
        listener.onResponse(response);
    }
}
