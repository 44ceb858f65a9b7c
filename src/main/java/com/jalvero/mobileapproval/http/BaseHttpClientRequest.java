/*
 * A process-wide singleton that owns one Volley request queue, backed by a disk cache and
 * HurlStack, and loads images with Glide through the application context.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

/**
 * 网络请求单例：持有应用唯一的Volley请求队列，并用Glide加载图片
 */
public class BaseHttpClientRequest {

    private static BaseHttpClientRequest instance;
    private Context context;
    private RequestQueue requestQueue;

    private BaseHttpClientRequest(Context context) {
        // Keeping the application context stops the singleton from holding an Activity. A later
        // getInstance ignores its context argument.
        this.context = context.getApplicationContext();
        // Volley.newRequestQueue also names Apache HttpClient, which newer platforms lack; HurlStack is what it picks
        requestQueue = new RequestQueue(new DiskBasedCache(new File(this.context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // Without start, the queue accepts requests but never dispatches them.
        requestQueue.start();
    }

    public static synchronized BaseHttpClientRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BaseHttpClientRequest(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * 加载网络图片到v，w和h大于0时按此尺寸加载；url为空时清除v上的加载
     */
    public ImageView loadImage(ImageView v, String url, int w, int h) {
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any pending load into v, so a recycled view does not receive an old
            // image.
            Glide.clear(v);
            return v;
        }
        // Tied to the application context, so loads are not paused or cancelled along with an
        // Activity.
        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        if (w > 0 && h > 0) {
            request.override(w, h);
        }
        request.into(v);
        return v;
    }
}
