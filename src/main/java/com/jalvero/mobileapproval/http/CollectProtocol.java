/*
 * Returns the decrypted resultList text unchanged in temp of a DataSourceModel that one instance
 * reuses for every reply.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;

import org.json.JSONObject;

public class CollectProtocol extends BaseProtocol<DataSourceModel<String>> {
	private DataSourceModel<String> dataSourceModel;
	public CollectProtocol(Context context) {
		super(context);
	}

	/**
	 * Overloads the base getData with a JSONObject body and forwards the call without changes.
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
		dataSourceModel.temp=jsonString;
		return dataSourceModel;
	}


}
