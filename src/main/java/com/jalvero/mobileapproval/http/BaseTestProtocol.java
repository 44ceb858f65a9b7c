/*
 * Sends a request with the body fields also appended to the URL as a query string. The whole raw
 * reply then goes to the subclass's parseJson on a background AsyncTask. No rtnCode check or
 * decryption happens before parsing, so any non-null result is reported through onSuccess. A null
 * result makes onPostExecute read rtnCode and rtnMsg from the reply and call onFailure. The
 * callback sits in an instance field that each getData replaces.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseTestProtocol<T> implements GTConstants {
	
	RequestQueue queue;
	Context context;
	private UtilsSP utilsSP;
	public BaseTestProtocol(Context context)
	{
		this.context=context;
		queue = BaseHttpClientRequest.getInstance(context).getRequestQueue();
		utilsSP = new UtilsSP(context);
	}
	
	protected WeakReference<IResponseCallback<T>> mTarget;
	private IResponseCallback<T> target;
	protected abstract T parseJson(String jsonString);
	
	public void getData(int method, String url, Object jsonObject,final IResponseCallback<T> callback) {
		// Pairs join as key=value& (the value URL-encoded) with a trailing '&'. For example, "/list"
		// with {"a":1} becomes "/list?a=1&", and "/list?b=2" becomes "/list?b=2&a=1&". A '?' at
		// index 0 is not counted.
		String cacheUrl="";
		if(jsonObject!=null && jsonObject instanceof JSONObject) {
			Iterator<String> iter = ((JSONObject)jsonObject).keys();
			try{
				while (iter.hasNext()){
					String key=iter.next();
		    		String val=((JSONObject)jsonObject).getString(key);
		    		cacheUrl+=key+"="+URLEncoder.encode(val,"UTF-8")+"&";
				}
			}catch(Exception e){}
		}
		// Append the parameters as a query string to the request URL
		String  reqUrl=url+(url.lastIndexOf("?")>0?(url.endsWith("?")?"":"&")+cacheUrl:"?"+cacheUrl);
		UtilsLog.d("====", "==cacheurl=="+reqUrl);
		mTarget = new WeakReference<IResponseCallback<T>>(callback);
		target = mTarget.get();
		// A null callback stops here, before onStart, so no request is sent.
		if (target == null) return;
				
		target.onStart();
		
		Response.Listener<Object> listener = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
					UtilsLog.d("====", "=response===="+response.toString());					
					new myAsync().execute(response);
			}
			
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilsLog.d("====", "==Responseerror=="+error.getMessage());	
				initError(context.getString(R.string.data_error));
			}
		};

		// The fields also go to BaseMyObjectRequest as the body, besides the query string.
		BaseMyObjectRequest json = new BaseMyObjectRequest(method,reqUrl , jsonObject, listener, errorListener);
		queue.add(json);
	}
	private void initError(String msg){
		ErrorModel errorModel = new ErrorModel();
		errorModel.setRtnCode("10086");
		errorModel.setRtnMsg(""+msg);
		target.onFailure(errorModel);
	}
	private void sendBroadcast(String type){
		Intent intent = new Intent("no_login");
		intent.putExtra("type", type);
	}
	private class myAsync extends AsyncTask<Object, String, T> {
		Object response;
		@Override
		protected T doInBackground(Object... params) {
			response  = params[0];
			T t = null;
			try {
				t = parseJson(response.toString());
			
			} catch (Exception e) {
				// A parseJson exception becomes a null result and so takes the error path.
				t = null;
			}
			return t;
		}
		
		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			// This text check runs on every reply, before and regardless of the result.
			if(response.toString().contains("sid\u4e0d\u6b63\u786e"))
			{
				sendBroadcast("000002");
			}
			if(result!=null){

				target.onSuccess(result);
			}else{
				try {
					JSONObject jsonResult = new JSONObject(response.toString());
					String rtnCode = jsonResult.getString("rtnCode");
					// Only codes "000002" and "000005" reach sendBroadcast.
					if("000002".equals(rtnCode)||"000005".equals(rtnCode)){
						sendBroadcast(rtnCode);
					}
					String rtnMsg = jsonResult.getString("rtnMsg");
					// The server's rtnMsg is reported under code "10086".
					initError(rtnMsg);
				} catch (Exception e) {
					// Replies that are not JSON, or lack rtnCode or rtnMsg, get the generic
					// data_error text.
					initError(context.getString(R.string.data_error));
				}
	
			}
		}
	}
}
