/*
 * Sends a request through the shared Volley queue and turns the JSON reply into a result of type
 * T. getData records the callback, calls onStart and queues a BaseMyObjectRequest. A reply is then
 * parsed on a background AsyncTask, and onPostExecute calls onSuccess or onFailure on the main
 * thread. Unlike BaseProtocol, the subclass's parseJson receives the whole reply object, not a
 * decrypted resultList. The callback is kept in an instance field, so a second getData on the same
 * instance redirects replies still pending from the first.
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

public abstract class BaseEMTProtocol<T> implements GTConstants {
	
	RequestQueue queue;
	Context context;
	private UtilsSP utilsSP;
	protected String cacheUrl="";
	public BaseEMTProtocol(Context context)
	{
		this.context=context;
		queue = BaseHttpClientRequest.getInstance(context).getRequestQueue();
		utilsSP = new UtilsSP(context);
	}
	
	protected WeakReference<IResponseCallback<T>> mTarget;
	private IResponseCallback<T> target;
	protected abstract T parseJson(JSONObject jsonLists);
	
	public void getData(int method, String url, Object jsonObject,final IResponseCallback<T> callback) {
		// cacheUrl collects the body fields as key=value& pairs, so {"a":1} gives "a=1&". Here it
		// only appears in the log line.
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
		// A null callback ends the call before onStart, and no request is queued.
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

		BaseMyObjectRequest json = new BaseMyObjectRequest(method,url , jsonObject, listener, errorListener);
		queue.add(json);
	}
	private void initError(String msg){
		ErrorModel errorModel = new ErrorModel();
		// Every failure reaches the callback with code "10086"; the server's own code is not
		// passed on.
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
				// Success needs rtnCode "000000" and the text "resultList" anywhere in the raw
				// reply.
				if("000000".equals(rtnCode)&&response.toString().contains("resultList")){
					t = parseJson(jsonResult);
					 // t is set before these reads, so an error reading token or ADName is
					 // swallowed and the parsed result still counts as success.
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
					// Codes "111111" and "666666" show a toast instead of a broadcast, and
					// "666666" uses its own message. Every other code goes out as a "no_login"
					// broadcast, and "000002" also sets LONG_PWD_SHOW first.
					if("111111".equals(rtnCode) || "666666".equals(rtnCode)){
						if("666666".equals(rtnCode)){
							rtnMsg =""+context.getString(R.string.data_error_6);
						}
						if(!TextUtils.isEmpty(rtnMsg))
							ToastCustom.toastShow(context, rtnMsg+" ", Toast.LENGTH_SHORT);
					}else{
						if("000002".equals(rtnCode)){
							utilsSP.setBooleanData("LONG_PWD_SHOW", true);
							UtilsLog.d("errorlogin","base emt "+ " =====================================");
					
						}
						sendBroadcast(rtnCode, rtnMsg);
					}					
					// onFailure follows in each branch, after any toast or broadcast.
					initError(rtnMsg);
				} catch (Exception e) {
					// A reply that is not JSON, or lacks rtnCode or rtnMsg, gets the generic
					// data_error message.
					initError(context.getString(R.string.data_error));
				}
	
			}
		}
	}
}
