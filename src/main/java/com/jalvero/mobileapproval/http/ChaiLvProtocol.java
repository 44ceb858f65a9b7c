/*
 * Passes the decrypted resultList text through unchanged: parseJson clears list and puts the text
 * in temp of a DataSourceModel reused across replies.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;

import org.json.JSONObject;

public class ChaiLvProtocol extends BaseProtocol<DataSourceModel<String>> {
	private DataSourceModel<String> dataSourceModel;
	public ChaiLvProtocol(Context context) {
		super(context);
	}

	/**
	 * Narrows the body parameter to a JSONObject and then delegates to the base getData, which
	 * queues the request.
	 */
	public void getData(int method, String url, JSONObject jsonObject,
			IResponseCallback< DataSourceModel<String>> callback) {
		super.getData(method, url, jsonObject, callback);
	}

	@Override
	protected DataSourceModel<String> parseJson(String jsonString) {
		if(dataSourceModel==null){
			dataSourceModel=new  DataSourceModel<String>();
		}
		dataSourceModel.list=null;

		try {
			dataSourceModel.temp=jsonString;
		} catch (Exception e) {
			dataSourceModel.temp="";
		}
		return dataSourceModel;
	}

}
