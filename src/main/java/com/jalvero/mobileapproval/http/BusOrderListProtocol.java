/*
 * Maps the decrypted resultList text to BusReservationModel items taken from the rows array inside
 * the first object of the outer array, and stores them in temp of a reused DataSourceModel.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.BusReservationModel;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BusOrderListProtocol extends BaseProtocol<DataSourceModel<List<BusReservationModel>>> {
	private DataSourceModel<List<BusReservationModel>> dataSourceModel;

	public BusOrderListProtocol(Context context) {
		super(context);
	}

	@Override
	public void getData(int method, String url, Object jsonObject,
								  IResponseCallback<DataSourceModel<List<BusReservationModel>>> callback) {
		super.getData(method, url, jsonObject, callback);
	}

	@Override
	protected DataSourceModel<List<BusReservationModel>> parseJson(String jsonString) {
		if (dataSourceModel == null) {
			dataSourceModel = new DataSourceModel<List<BusReservationModel>>();
		}
		dataSourceModel.list = null;
		List<BusReservationModel> listProgress = new ArrayList<>();
		try {
			// Expects a shape like [{"rows":[{...},{...}]}]; a missing first element or rows key
			// throws and leaves temp an empty list, while a failure partway through keeps the rows
			// already added.
			JSONArray processlist = new JSONArray(jsonString).getJSONObject(0).getJSONArray("rows");

			for (int h = 0; h < processlist.length(); h++) {
				// Gson maps the JSON text of each row onto BusReservationModel fields.
				BusReservationModel model = new Gson().fromJson(
						processlist.getString(h), BusReservationModel.class);
				listProgress.add(model);
			}
		} catch (Exception e) {
		}
		dataSourceModel.temp=listProgress;
		return dataSourceModel;
	}

}
