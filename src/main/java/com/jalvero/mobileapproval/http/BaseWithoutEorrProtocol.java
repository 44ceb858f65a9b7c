/*
 * Sends a Volley request through the shared request queue and turns the reply into a typed result
 * for an IResponseCallback. getData calls onStart, queues a BaseMyObjectRequest and hands each
 * reply to a myAsync task. That task decrypts resultList with UtilsAES and passes it to the
 * subclass's parseJson, and it also stores a decrypted token and ADName through UtilsSP. The
 * parsed result, or an ErrorModel built by initError, goes back to the callback on the main
 * thread.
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

/**
 * Subclasses supply parseJson; the target field is set by each getData call and is read by the
 * error listener, the task and initError.
 */
public abstract class BaseWithoutEorrProtocol<T> implements GTConstants {
	protected WeakReference<IResponseCallback<T>> mTarget;
	protected String cacheUrl = "";
	private IResponseCallback<T> target;
	private UtilsSP utilsSP;
	Context context;
	RequestQueue queue;

	public BaseWithoutEorrProtocol(Context context) {
		this.context = context;
		queue = BaseHttpClientRequest.getInstance(context).getRequestQueue();
		utilsSP = new UtilsSP(context);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	public void getData(int method, String url, final Object jsonObject,final IResponseCallback<T> callback) {
		// cacheUrl is reset on each call and rebuilt from the body's top-level pairs, so
		// {"a":"1","b":"2"} gives "a=1&b=2&" in the JSONObject's key order; a body that is not a
		// JSONObject leaves it empty.
		cacheUrl = "";
		if (jsonObject != null && jsonObject instanceof JSONObject) {
			Iterator<String> iter = ((JSONObject) jsonObject).keys();
			try {
				while (iter.hasNext()) {
					String key = iter.next();
					String val = ((JSONObject) jsonObject).getString(key);
					cacheUrl = cacheUrl + key + "=" + val + "&";
				}
			} catch (Exception e) {

			}
		}
		UtilsLog.d("====", "==cacheurl==" + url + cacheUrl);
		// The weak reference is read right after it is created, so target is null only when
		// callback is null; in that case nothing is queued and onStart is not called.
		mTarget = new WeakReference<IResponseCallback<T>>(callback);
		target = mTarget.get();
		if (target == null) {
			return;
		}
		target.onStart();
		Response.Listener<Object> response = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				UtilsLog.d("====","=response===="+response.toString());
				// Parsing and decryption run off the main thread, and a new task is created for
				// each reply because an AsyncTask can execute only once.
				new myAsync().execute(response);
			}
		};
		Response.ErrorListener responseError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 这里没有网络或者解析json出错
				UtilsLog.d("====","==Responseerror=="+error.getMessage());
				// Network failures report the generic data_error text with an empty code, which
				// initError replaces with its fallback code.
				initError(context.getString(R.string.data_error),"");
			}
		};
		BaseMyObjectRequest json = new BaseMyObjectRequest(method, url,jsonObject, response, responseError);
		queue.add(json);

	}

	private class myAsync extends AsyncTask<Object, String, T> {

		/**
		 * Kept from doInBackground so that onPostExecute can read rtnCode and rtnMsg again when no
		 * result was parsed.
		 */
		Object response;

		@Override
		protected T doInBackground(Object... models) {
			response = models[0];
			UtilsLog.d("====","==doInBackground== "+response);
			T t = null;
			// Invalid JSON, a missing rtnCode or a failed decryption leaves t null, but an
			// exception raised after parseJson, while token or ADName is being stored, keeps the
			// parsed result.
			try {
				JSONObject jsonResult = new JSONObject(response.toString());
				String errorCode = jsonResult.getString("rtnCode");
				// token and ADName are only stored for successful responses that carry a resultList
				if ("000000".equals(errorCode) && response.toString().contains("resultList")) {
					String jsonStr = jsonResult.getString("resultList");
					jsonStr = UtilsAES.aesDecrypt(jsonStr);
					t = parseJson(jsonStr);
					// The contains checks search the whole JSON text, so getString runs only when
					// the key name appears somewhere in it; the decrypted token is saved under the
					// key "sid".
					if (jsonResult.toString().contains("token") ) {
						String token = jsonResult.getString("token");
						if (!TextUtils.isEmpty(token)) {
							utilsSP.setStringData("sid",
									UtilsAES.aesDecrypt(token));
						}
					}
					if (jsonResult.toString().contains("ADName") ) {
						String ADName = jsonResult.getString("ADName");
						UtilsLog.d("ad==="+UtilsAES.aesDecrypt(ADName));
						if (!TextUtils.isEmpty(ADName)) {
							utilsSP.setStringData("ADName",
									UtilsAES.aesDecrypt(ADName));
						}
					}
				}
			} catch (Exception e) {

			}
			return t;
		}

		@Override
		protected void onPostExecute(final T t) {
			super.onPostExecute(t);
			// If t is null, the error is read from the reply itself:
			// {"rtnCode":"E1","rtnMsg":"busy"} gives onFailure with E1 and busy, while a reply
			// without rtnMsg falls back to data_error.
			if (t != null) {
				target.onSuccess(t);
			} else {
				try {
					JSONObject jsonResult = new JSONObject(response.toString());
					String errorCode = jsonResult.getString("rtnCode");
					String errorMsg = jsonResult.getString("rtnMsg");
					initError(errorMsg, errorCode);
				}catch (Exception e){
					initError(context.getString(R.string.data_error),"");
				}

			}
		}

	}

	private void initError(String msg,String errCode) {
		ErrorModel errorModel = new ErrorModel();
		// A null or empty errCode is replaced by the fixed fallback code, and msg + "" turns a
		// null message into the text "null".
		errorModel.setRtnCode(TextUtils.isEmpty(errCode) ? "10086" : errCode);
		errorModel.setRtnMsg(msg+"");
		target.onFailure(errorModel);
	}

	/**
	 * Receives the decrypted resultList text; returning null makes the reply be reported through
	 * onFailure.
	 */
	protected abstract T parseJson(String jsonString);

	/**
	 * Broadcasts an Intent with the action "no_login" through the stored Context, carrying type
	 * and msg as extras.
	 */
	private void sendBroadcast(String type, String msg) {
		Intent intent = new Intent("no_login");
		intent.putExtra("type", type);
		intent.putExtra("msg", msg);
		context.sendBroadcast(intent);
	}

}
