/*
 * Reads the first object of the decrypted resultList array into a single BusReservationModel with
 * Gson and copies that object's rtnMsg into info. Both go into a DataSourceModel that this
 * instance reuses for every reply.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.BusReservationModel;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusReserveProtocol extends BaseProtocol<DataSourceModel<BusReservationModel>> {
	private DataSourceModel<BusReservationModel> dataSourceModel;

	public BusReserveProtocol(Context context) {
		super(context);
	}

	@Override
	public void getData(int method, String url, Object jsonObject,
						IResponseCallback<DataSourceModel<BusReservationModel>> callback) {
		super.getData(method, url, jsonObject, callback);
	}

	@Override
	protected DataSourceModel<BusReservationModel> parseJson(String jsonString) {
		if (dataSourceModel == null) {
			dataSourceModel = new DataSourceModel<BusReservationModel>();
		}
		// list and info are cleared first so that values from an earlier reply on the reused model
		// do not carry over.
		dataSourceModel.list = null;
		dataSourceModel.info = null;
		BusReservationModel model = new BusReservationModel();
		try {
			UtilsLog.d("===122222jsonString=" + jsonString);
			JSONArray processlist = new JSONArray(jsonString);
			JSONObject obj = processlist.getJSONObject(0);
			model = new Gson().fromJson(
					obj.toString(), BusReservationModel.class);
			UtilsLog.d("===122222=" + obj);
			// getString throws when rtnMsg is absent, but model already holds the parsed object by
			// then, so temp still receives it while info stays null.
			dataSourceModel.info = obj.getString("rtnMsg");

		} catch (Exception e) {
		}
		// temp is always set: to the parsed model, or to a new empty BusReservationModel if the
		// array or first element cannot be read. info then stays null.
		dataSourceModel.temp=model;
		return dataSourceModel;
	}

}
