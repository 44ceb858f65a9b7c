/*
 * Converts a reply that BaseEMTProtocol hands over as a whole JSONObject. Its resultList is
 * decrypted with UtilsAES, read as a JSON array and mapped item by item into EMTGroupList with
 * Gson. The list is stored in temp of a reused DataSourceModel, with rtnMsg copied alongside it.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;
import android.text.TextUtils;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.EMTGroupList;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class  EMTGroupProtocol extends BaseEMTProtocol<DataSourceModel<List<EMTGroupList>>> {
	private DataSourceModel<List<EMTGroupList>> dataSourceModel;

	public EMTGroupProtocol(Context context) {
		super(context);
	}

	public void getData(int method, String url, JSONObject jsonObject,
						IResponseCallback<DataSourceModel<List<EMTGroupList>>> callback) {
		super.getData(method, url, jsonObject, callback);
	}

	@Override
	protected DataSourceModel<List<EMTGroupList>> parseJson(JSONObject jsonResult) {
		if (dataSourceModel == null) {
			dataSourceModel = new DataSourceModel<List<EMTGroupList>>();
		}
		try {
			String jsonStr = jsonResult.getString("resultList");
			jsonStr = UtilsAES.aesDecrypt(jsonStr);
			dataSourceModel.list = null;
			ArrayList<EMTGroupList> bean = new ArrayList<>();
			JSONArray jsona = new JSONArray(jsonStr);
			for (int i = 0; i < jsona.length(); i++) {
				EMTGroupList model = new Gson().fromJson(jsona.getString(i), EMTGroupList.class);
				bean.add(model);
			}
			dataSourceModel.temp = bean;
			// A missing rtnMsg throws here after temp is already set, so the catch replaces the
			// parsed list with an empty one; an empty rtnMsg leaves the previous rtnMsg in place.
			if(!TextUtils.isEmpty(jsonResult.getString("rtnMsg")) ){
				dataSourceModel.rtnMsg = jsonResult.getString("rtnMsg");
			}
		} catch (Exception e) {
			// Any failure, such as a missing resultList or a failed decryption, yields an empty
			// list rather than null.
			dataSourceModel.temp = new ArrayList<EMTGroupList>();
		}
		return dataSourceModel;
	}
}
