/*
 * Stores the decrypted resultList text as it is in temp of a reused DataSourceModel; the
 * BaseWithoutEorrProtocol base also saves sid and ADName when the reply carries token and ADName.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;

import org.json.JSONObject;

public class ChangPhoneDeviceProtocol extends BaseWithoutEorrProtocol<DataSourceModel<String>> {
	private DataSourceModel<String> dataSourceModel;
	public ChangPhoneDeviceProtocol(Context context) {
		super(context);
	}

	/**
	 * Accepts only a JSONObject body, which the base class also walks to build cacheUrl.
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
