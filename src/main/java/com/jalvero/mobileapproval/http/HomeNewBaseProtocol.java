/*
 * Runs the same request and background-parse flow as HomeBaseProtocol, but stores good replies
 * under home_data_new and never reads them back. As a result, network errors and server errors go
 * straight to onFailure. A reply whose rtnCode is 000002 also sets the LONG_PWD_SHOW flag before
 * the no_login broadcast.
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

import org.json.JSONObject;

public abstract class HomeNewBaseProtocol<T> implements GTConstants {
    protected WeakReference<IResponseCallback<T>> mTarget;
    protected RequestQueue queue;
    protected Context context;
    /**
     * Rebuilt from the body on each getData and only logged in this class.
     */
    protected String cacheUrl = "";
    /**
     * Holds the latest callback; if getData is called again first, an older request's reply is
     * delivered to it.
     */
    private IResponseCallback<T> target;
    private UtilsSP utilsSP;

    public HomeNewBaseProtocol(Context context) {
        this.context = context;
        queue = BaseHttpClientRequest.getInstance(context).getRequestQueue();
        utilsSP = new UtilsSP(context);
    }

    public void getData(int method, String url, Object jsonObject, IResponseCallback<T> callback) {
        cacheUrl = "";
        // A body of {"id":"7"} yields "id=7&"; a body that is not a JSONObject leaves it empty.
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
        // Null only for a null callback, in which case nothing is queued.
        if (this.target == null) {
            return;
        }
        //调用目标对象的start方法：开始异步类；
        target.onStart();
        Response.Listener<Object> response = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                UtilsLog.d("====", "=response====" + response.toString());

                // Each reply gets its own task because an AsyncTask runs only once.
                new myAsync().execute(response);
            }
        };
        Response.ErrorListener responseError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilsLog.d("====", "==Responseerror==" + error.getMessage());
                // No cache fallback here: every Volley error becomes data_error with code 10086.
                initError(context.getString(R.string.data_error));
            }
        };
        BaseMyObjectRequest json = new BaseMyObjectRequest(
                method, url, jsonObject, response, responseError);
        queue.add(json);
    }

    /**
     * Builds the failure with code 10086 and the given message, concatenated onto an empty string
     * so null prints as "null".
     */
    private void initError(String msg) {
        ErrorModel errorModel = new ErrorModel();
        errorModel.setRtnCode("10086");
        errorModel.setRtnMsg("" + msg);
        target.onFailure(errorModel);
    }

    /**
     * The no_login broadcast carries the server's rtnCode as type and rtnMsg as msg.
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
     * doInBackground stores the reply in response so onPostExecute can reread its error fields.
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
                // Only 000000 counts as success; any other code, or a missing rtnCode, yields
                // null.
                if ("000000".equals(errorCode)) {
                    if (jsonResult.has("token")) {
                        String token = jsonResult.getString("token");
                        if (!TextUtils.isEmpty(token)) {
                            utilsSP.setStringData("sid", UtilsAES.aesDecrypt(token));
                        }
                    }
                    result = parseJson(jsonResult);
                    //存数据
                    if (!TextUtils.isEmpty(response.toString())) {
                        // Written after a successful parse, but nothing in this class reads it.
                        utilsSP.setStringData("home_data_new", response.toString());
                    }
                    return result;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Non-null only when the exception came after parseJson returned.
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
                    JSONObject jsonResult = new JSONObject(response.toString());
                    String errorCode = jsonResult.getString("rtnCode");
                    String errorMsg = jsonResult.getString("rtnMsg");
                    // For code 000002 the flag is set to true and never cleared here. The
                    // broadcast and failure then follow as for other codes.
                    if ("000002".equals(errorCode)) {
                        utilsSP.setBooleanData("LONG_PWD_SHOW", true);
                        UtilsLog.d("errorlogin", "base new home =====================================");
                    }
                    sendBroadcast(errorCode, errorMsg);
                    initError(errorMsg);
                } catch (Exception e) {
                    // Reached when the reply lacks rtnCode or rtnMsg; the callback gets data_error
                    // instead of the server message.
                    initError(context.getString(R.string.data_error));
                }
            }
        }
    }
}
