/*
 * Turns a workbench reply into a DataSourceModel whose temp holds one HRWorkbenchModel per element
 * of data.list, with each item's begin time taken from its nested BEGINTIME.time value; requests
 * go through BaseTestProtocol unchanged.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.HRWorkbenchModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HRWorkbenchProtocolTest extends BaseTestProtocol<DataSourceModel<List<HRWorkbenchModel>>> {
	/**
	 * Created on the first parse and reused after that, so every call returns the same object and
	 * overwrites the result an earlier caller received.
	 */
	private DataSourceModel<List<HRWorkbenchModel>> dataSourceModel;
	public HRWorkbenchProtocolTest(Context context) {
		super(context);
	}

	@Override
	public void getData(int method, String url, Object jsonObject, IResponseCallback<DataSourceModel<List<HRWorkbenchModel>>> callback) {
		super.getData(method, url, jsonObject, callback);
	}

	@Override
	protected DataSourceModel<List<HRWorkbenchModel>> parseJson(String jsonString) {
		if (dataSourceModel == null) {
			dataSourceModel = new DataSourceModel<>();
		}
		dataSourceModel.list = null;
		List<HRWorkbenchModel> listProgress = new ArrayList<>();

		HRWorkbenchModel model;
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONArray array = json.getJSONObject("data").getJSONArray("list");

			// An exception on any element stops the loop, and temp still gets the items read
			// before it: if the third item lacks BEGINTIME, temp holds two.
			for (int i = 0; i < array.length(); i++) {
				Gson gson = new Gson();
				model = gson.fromJson(array.getString(i), HRWorkbenchModel.class);
				JSONObject item = array.getJSONObject(i);
				model.setBegintime(item.getJSONObject("BEGINTIME").getString("time"));
				listProgress.add(model);
			}
		} catch (Exception e) {
		}
		dataSourceModel.temp = listProgress;
		return dataSourceModel;
	}
}
