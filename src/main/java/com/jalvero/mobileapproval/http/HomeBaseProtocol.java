/*
 * Sends a Volley request and turns its reply into a T through the subclass's parseJson, falling
 * back to the last good reply stored under home_data. getData logs the body as cacheUrl, stores
 * the callback, calls onStart and queues a BaseMyObjectRequest. Each reply goes to myAsync, which
 * in the background checks rtnCode, stores a decrypted token as sid, parses and caches the reply.
 * Its onPostExecute then delivers the result, or broadcasts no_login and tries the cache.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeBaseProtocol<T> implements GTConstants {
    /**
     * Wraps the callback weakly, but target keeps a strong copy for as long as this protocol
     * exists.
     */
    protected WeakReference<IResponseCallback<T>> mTarget;
    protected RequestQueue queue;
    protected Context context;
    /**
     * Rebuilt on every getData from the body's key=value pairs; here it is only logged.
     */
    protected String cacheUrl = "";
    /**
     * Callback of the latest getData. Both Volley listeners and myAsync report here, so a second
     * getData before the first reply redirects the first reply's results too.
     */
    private IResponseCallback<T> target;
    private UtilsSP utilsSP;

    public HomeBaseProtocol(Context context) {
        this.context = context;
        queue = BaseHttpClientRequest.getInstance(context).getRequestQueue();
        utilsSP = new UtilsSP(context);
    }

    public void getData(int method, String url, Object jsonObject, IResponseCallback<T> callback) {
        cacheUrl = "";
        // Only a JSONObject body feeds cacheUrl. {"page":1,"size":10} gives "page=1&size=10&", in
        // key iteration order with a trailing ampersand. A failing key stops the loop and keeps
        // the pairs built so far.
        if (jsonObject != null && jsonObject instanceof JSONObject) {
            Iterator<String> iter = ((JSONObject) jsonObject).keys();

            String key;
            String val = "";
            try {
                while (iter.hasNext()) {
                    key = iter.next();
                    val = ((JSONObject) jsonObject).getString(key);
                    cacheUrl = cacheUrl + key + "=" + val + "&";
                }
            } catch (Exception e) {
            }
        }
        UtilsLog.d("====", "==cacheurl==" + url + cacheUrl);
        mTarget = new WeakReference<IResponseCallback<T>>(callback);
        this.target = mTarget.get();
        // get() can only be null here when callback was null, so a null callback sends no request
        // and fires no onStart.
        if (this.target == null) {
            return;
        }
        //调用目标对象的start方法：开始异步类；
        target.onStart();
        Response.Listener<Object> response = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                UtilsLog.d("====", "=response====" + response.toString());

                // Parsing runs in a new myAsync for each reply, since an AsyncTask can execute
                // only once.
                new myAsync().execute(response);
            }
        };
        Response.ErrorListener responseError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilsLog.d("====", "==Responseerror==" + error.getMessage());
                //如果缓存里面有数据
                String homeJson = utilsSP.getStringData("home_data");
                if (!TextUtils.isEmpty(homeJson)) {
                    UtilsLog.e("HOME_DATA", "取  =============================");
                    try {
                        JSONObject jsonResult = new JSONObject(homeJson);
                        T result = parseJson(jsonResult);
                        target.onSuccess(result);
                    } catch (JSONException e) {
                        initError(context.getString(R.string.data_error));
                        e.printStackTrace();
                    }
                } else {
                    initError(context.getString(R.string.data_error));
                }
            }
        };
        BaseMyObjectRequest json = new BaseMyObjectRequest(
                method, url, jsonObject, response, responseError);
        queue.add(json);
    }

    /**
     * Reports a locally built ErrorModel with code 10086; a null msg becomes the text "null".
     */
    private void initError(String msg) {
        ErrorModel errorModel = new ErrorModel();
        errorModel.setRtnCode("10086");
        errorModel.setRtnMsg("" + msg);
        target.onFailure(errorModel);
    }

    /**
     * Sent for any reply whose result is null yet carries rtnCode and rtnMsg, including a 000000
     * reply whose parse failed.
     */
    private void sendBroadcast(String type, String msg) {
        Intent intent = new Intent("no_login");
        intent.putExtra("type", type);
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    /**
     * 解析JSON
     */
    protected abstract T parseJson(JSONObject jsonResult);

    /**
     * Keeps the raw reply in response so onPostExecute can read rtnCode and rtnMsg again on
     * failure.
     */
    private class myAsync extends AsyncTask<Object, String, T> {
        Object response;

        @Override
        protected T doInBackground(Object... models) {
            response = models[0];
            JSONObject jsonResult;
            T result = null;
            try {
                jsonResult = new JSONObject(response.toString());
                String errorCode = jsonResult.getString("rtnCode");
                if ("000000".equals(errorCode)) {
                    // Only a top-level "token" key replaces the stored sid.
                    if (jsonResult.has("token")) {
                        String token = jsonResult.getString("token");
                        if (!TextUtils.isEmpty(token)) {
                            utilsSP.setStringData("sid", UtilsAES.aesDecrypt(token));
                        }
                    }
                    // Parsing comes before caching, so a reply that throws in parseJson is not
                    // stored under home_data.
                    result = parseJson(jsonResult);

                    //存数据
                    if (!TextUtils.isEmpty(response.toString())) {
                        utilsSP.setStringData("home_data", response.toString());
                    }
                    return result;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // result is null unless the failure came after parseJson, such as while caching;
                // in that case the parsed data is still delivered.
                return result;
            }
        }

        @Override
        protected void onPostExecute(T t) {
            super.onPostExecute(t);
            if (t != null) {
                target.onSuccess(t);
            } else {
                try {
                    // Even after a server-reported error, cached home_data is parsed and delivered
                    // as success once the no_login broadcast is out. A reply without rtnCode or
                    // rtnMsg lands in the outer catch with data_error.
                    JSONObject jsonResult = new JSONObject(response.toString());
                    String errorCode = jsonResult.getString("rtnCode");
                    String errorMsg = jsonResult.getString("rtnMsg");
                    sendBroadcast(errorCode, errorMsg);
                    String homeJson = utilsSP.getStringData("home_data");
                    if (!TextUtils.isEmpty(homeJson)) {
                        UtilsLog.e("HOME_DATA", "取  =============================");
                        try {
                            JSONObject jsonResult1 = new JSONObject(homeJson);
                            T result = parseJson(jsonResult1);
                            target.onSuccess(result);
                        } catch (JSONException e) {
                            initError(errorMsg);
                            e.printStackTrace();
                        }
                    } else {
                        initError(errorMsg);
                    }
                } catch (Exception e) {
                    initError(context.getString(R.string.data_error));
                }
            }
        }
    }
}
