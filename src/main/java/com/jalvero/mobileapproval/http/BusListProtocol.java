/*
 * Turns the decrypted resultList text, a JSON array of objects, into a list of BusReservationModel
 * built with Gson and stores it in temp of a DataSourceModel reused across replies.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.BusReservationModel;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BusListProtocol extends BaseProtocol<DataSourceModel<List<BusReservationModel>>> {
	private DataSourceModel<List<BusReservationModel>> dataSourceModel;

	public BusListProtocol(Context context) {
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
		// list is cleared and temp replaced on each reply; temp is never null, holding an empty
		// list for unreadable text or the models parsed before the first failing element.
		dataSourceModel.list = null;
		List<BusReservationModel> listProgress = new ArrayList<>();
		try {
			JSONArray processlist = new JSONArray(jsonString);

			for (int h = 0; h < processlist.length(); h++) {
				// Each element is read back as its JSON text and mapped by a new Gson instance.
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
