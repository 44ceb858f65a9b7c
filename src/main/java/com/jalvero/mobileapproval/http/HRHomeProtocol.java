/*
 * Parses the decrypted resultList JSON array into HRHomeModel objects with Gson and returns them
 * in temp of a DataSourceModel reused across replies.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.HRHomeModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HRHomeProtocol extends BaseProtocol<
		DataSourceModel<List<HRHomeModel>>> {
	private DataSourceModel<List<HRHomeModel>> dataSourceModel;

	public HRHomeProtocol(Context context) {
		super(context);
	}

	@Override
	public void getData(int method, String url, Object jsonObject,
			IResponseCallback<DataSourceModel<List<HRHomeModel>>> callback) {
		super.getData(method, url, jsonObject, callback);
	}

	@Override
	protected DataSourceModel<List<HRHomeModel>> parseJson(String jsonString) {
		if (dataSourceModel == null) {
			dataSourceModel = new DataSourceModel<List<HRHomeModel>>();
		}
		dataSourceModel.list = null;
		List<HRHomeModel> listProgress = new ArrayList<HRHomeModel>();
		try {
			JSONArray processes = new JSONArray(jsonString);
			for (int i = 0; i < processes.length(); i++) {
				HRHomeModel model = new Gson().fromJson(
						processes.getString(i), HRHomeModel.class);
				listProgress.add(model);
			}
			// temp is set only after every element parses; any failure discards the partial list
			// and stores an empty one, so an array whose second element is a number yields an
			// empty list, not one item.
			dataSourceModel.temp = listProgress;
		} catch (Exception e) {
			dataSourceModel.temp = new ArrayList<HRHomeModel>();
		}
		return dataSourceModel;
	}



}
