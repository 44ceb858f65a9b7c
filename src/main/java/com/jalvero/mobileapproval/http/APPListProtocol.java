/*
 * Turns the decrypted result text that BaseProtocol passes in into APPModel objects read from its
 * "future" array. It returns them in the temp field of a DataSourceModel, with list set to null.
 * One DataSourceModel is created lazily and reused by every call on this instance, so each call
 * overwrites the previous result.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.APPModel;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class APPListProtocol extends BaseProtocol<DataSourceModel<List<APPModel>>>{

	private DataSourceModel<List<APPModel>> dataSourceModel;

	public APPListProtocol(Context context) {
		super(context);
	}

	public void getData(int method, String url, JSONObject jsonObject,
			IResponseCallback<DataSourceModel<List<APPModel>>> callback) {
		super.getData(method, url, jsonObject, callback);
	}
	@Override
	protected DataSourceModel<List<APPModel>> parseJson(String jsonString) {
		
		
		if (dataSourceModel == null) {
			dataSourceModel = new DataSourceModel<List<APPModel>>();
		}
		
		dataSourceModel.list = null;
		try {
			ArrayList<APPModel> bean = new ArrayList<APPModel>();
			JSONObject jsonObj = new JSONObject(jsonString);
			
			JSONArray jsona=jsonObj.getJSONArray("future");
			for(int i=0;i<jsona.length();i++)
			{
				// Each element is read back as a JSON string and mapped onto APPModel by Gson.
				APPModel model = new Gson().fromJson(jsona.getString(i), APPModel.class);
				bean.add(model);
			}
			dataSourceModel.temp = bean;
		} catch (Exception e) {
			// Any parse failure yields an empty list rather than null, so BaseProtocol still
			// reports success.
			dataSourceModel.temp = new ArrayList<APPModel>();
		}
		
		return dataSourceModel;

	}
}
