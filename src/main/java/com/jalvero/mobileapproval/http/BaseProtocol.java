/*
 * Sends a request through the shared Volley queue and delivers a parsed result of type T to an
 * IResponseCallback. getData calls onStart and queues a BaseMyObjectRequest. An AsyncTask then
 * decrypts resultList with UtilsAES and passes the plain text to the subclass's parseJson off the
 * main thread. onPostExecute finally reports onSuccess or onFailure. Subclasses such as
 * APPListProtocol implement only parseJson.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.view.ToastCustom;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseProtocol<T> implements GTConstants {
	
	RequestQueue queue;
	Context context;
	private UtilsSP utilsSP;
	/**
	 * Rebuilt by each getData from the body fields, so {"a":1,"b":"x"} gives "a=1&b=x&". The pair
	 * order follows JSONObject.keys().
	 */
	protected String cacheUrl="";
	public BaseProtocol(Context context)
	{
		this.context=context;
		queue = BaseHttpClientRequest.getInstance(context).getRequestQueue();
		utilsSP = new UtilsSP(context);
	}
	
	protected WeakReference<IResponseCallback<T>> mTarget;
	/**
	 * Strong copy of the callback taken from mTarget. It is replaced on every getData, so replies
	 * to earlier requests on this instance go to the latest callback.
	 */
	private IResponseCallback<T> target;
	protected abstract T parseJson(String jsonString);
	
	public void getData(int method, String url, Object jsonObject,final IResponseCallback<T> callback) {
		cacheUrl="";
		if(jsonObject!=null && jsonObject instanceof JSONObject) {
			Iterator<String> iter = ((JSONObject)jsonObject).keys();
			try{
				while (iter.hasNext()){
					String key=iter.next();
		    		String val=((JSONObject)jsonObject).getString(key);
		    		cacheUrl+=key+"="+val+"&";
				}
			}catch(Exception e){}
		}
		UtilsLog.d("====", "==cacheurl=="+url+cacheUrl);
		mTarget = new WeakReference<IResponseCallback<T>>(callback);
		target = mTarget.get();
		// Without a callback, nothing is started or queued.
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
				// Network and HTTP errors all give the generic data_error text.
				initError(context.getString(R.string.data_error));
			}
		};

		BaseMyObjectRequest json = new BaseMyObjectRequest(method,url , jsonObject, listener, errorListener);
		queue.add(json);
	}
	private void initError(String msg){
		ErrorModel errorModel = new ErrorModel();
		errorModel.setRtnCode("10086");
		errorModel.setRtnMsg(""+msg);
		target.onFailure(errorModel);
	}
	private void sendBroadcast(String type,String msg){
		Intent intent = new Intent("no_login");
		intent.putExtra("type", type);
		intent.putExtra("msg", msg);
		context.sendBroadcast(intent);
	}
	private class myAsync extends AsyncTask<Object, String, T> {
		Object response;
		@Override
		protected T doInBackground(Object... params) {
			response  = params[0];
			T t = null;
			try {
				JSONObject jsonResult = new JSONObject(response.toString());
				String rtnCode = jsonResult.getString("rtnCode");
				// Only rtnCode "000000" with "resultList" present leads to parsing. Any other code
				// leaves t null and sends onPostExecute down the error path.
				if("000000".equals(rtnCode)&&response.toString().contains("resultList")){
					String jsonData = jsonResult.getString("resultList");
					String jsonStr = UtilsAES.aesDecrypt(jsonData);
					t = parseJson(jsonStr);
					 // The decrypted token is stored under "sid" and the decrypted ADName under
					 // "ADName"; empty values are skipped. Because t is already set, a failure
					 // here still yields success.
					 if(jsonResult.toString().contains("token"))
					 {
						 String token = jsonResult.getString("token");
						 if(!TextUtils.isEmpty(token))
							 utilsSP.setStringData("sid", UtilsAES.aesDecrypt(token));
					 }
					 
					 if(jsonResult.toString().contains("ADName"))
					 {
					
						 String ADName = jsonResult.getString("ADName");
						 UtilsLog.d("ad==="+UtilsAES.aesDecrypt(ADName));
						 if(!TextUtils.isEmpty(ADName))
							 utilsSP.setStringData("ADName", UtilsAES.aesDecrypt(ADName));
					 }
				}
			} catch (Exception e) {
			}
			// Any exception before parseJson returns, such as a failed decrypt or a parse error,
			// leaves t null.
			return t;
		}
		
		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			
			if(result!=null){
			
				target.onSuccess(result);
			}else{
				try {
					JSONObject jsonResult = new JSONObject(response.toString());
					String rtnCode = jsonResult.getString("rtnCode");
					String rtnMsg = jsonResult.getString("rtnMsg");
					// A toast is shown only for "111111" and "666666", the latter with
					// data_error_6. Any other code is broadcast as "no_login" with its code and
					// message, and "000002" first sets LONG_PWD_SHOW.
					if("111111".equals(rtnCode) || "666666".equals(rtnCode)){
						if("666666".equals(rtnCode)){
							rtnMsg =""+context.getString(R.string.data_error_6);
						}
						if(!TextUtils.isEmpty(rtnMsg))
							ToastCustom.toastShow(context, rtnMsg+" ", Toast.LENGTH_SHORT);
					}else{
						if("000002".equals(rtnCode)){
							utilsSP.setBooleanData("LONG_PWD_SHOW", true);
							UtilsLog.d("errorlogin","base"+ "=====================================");
					
						}
						sendBroadcast(rtnCode, rtnMsg);
					}					
					// onFailure is always reached here, with code "10086" set by initError and the
					// server's message.
					initError(rtnMsg);
				} catch (Exception e) {
					initError(context.getString(R.string.data_error));
				}
	
			}
		}
	}
}
