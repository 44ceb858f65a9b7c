/*
 * Builds a list of BusReservationModel from the decrypted resultList JSON array, logs each item's
 * text and id, and stores the list in temp of a DataSourceModel reused across replies.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.BusReservationModel;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BusStationProtocol extends BaseProtocol<DataSourceModel<List<BusReservationModel>>> {
	private DataSourceModel<List<BusReservationModel>> dataSourceModel;

	public BusStationProtocol(Context context) {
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
		// temp always receives this list: it is empty for unreadable text, or it holds the items
		// parsed before the first element that fails.
		List<BusReservationModel> listProgress = new ArrayList<>();
		try {
			JSONArray processlist = new JSONArray(jsonString);

			for (int h = 0; h < processlist.length(); h++) {
				// For an object element, toString gives its JSON text, which Gson then maps onto
				// BusReservationModel.
				Object item = processlist.get(h);
				BusReservationModel model = new Gson().fromJson(
						item.toString(), BusReservationModel.class);
				UtilsLog.d("12212=="+model.getText()+"=="+model.getId());
				listProgress.add(model);
			}
		} catch (Exception e) {
		}
		dataSourceModel.temp=listProgress;
		return dataSourceModel;
	}

}
