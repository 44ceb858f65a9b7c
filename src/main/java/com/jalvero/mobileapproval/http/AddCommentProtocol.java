/*
 * Hands the decrypted result text from BaseProtocol back unparsed, in the temp field of a
 * DataSourceModel with list set to null. The one DataSourceModel is created on first use and
 * overwritten by each later call.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;

import org.json.JSONObject;

public class AddCommentProtocol extends BaseProtocol<DataSourceModel<String>>{

	private DataSourceModel<String> dataSourceModel;

	public AddCommentProtocol(Context context) {
		super(context);
	}

	public void getData(int method, String url, JSONObject jsonObject,
			IResponseCallback<DataSourceModel<String>> callback) {
		super.getData(method, url, jsonObject, callback);
	}

	@Override
	protected DataSourceModel<String> parseJson(String rtnmsg) {

		if (dataSourceModel == null) {
			dataSourceModel = new DataSourceModel<String>();
		}

		dataSourceModel.list = null;
		dataSourceModel.temp = rtnmsg;
		return dataSourceModel;

	}

}
