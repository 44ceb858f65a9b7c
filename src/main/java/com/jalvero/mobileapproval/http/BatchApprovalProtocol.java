/*
 * Keeps the decrypted resultList text in temp and, when that text is a JSON object with a msg
 * field, copies msg into message.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;
import android.text.TextUtils;

import com.jalvero.mobileapproval.model.DataSourceModel;

import org.json.JSONObject;

public class BatchApprovalProtocol extends BaseProtocol<DataSourceModel<String>> {
	private DataSourceModel<String> dataSourceModel;

	public BatchApprovalProtocol(Context context) {
		super(context);
	}

	public void getData(int method, String url, JSONObject jsonObject,
			IResponseCallback<DataSourceModel<String>> callback) {
		super.getData(method, url, jsonObject, callback);
	}

	@Override
	protected DataSourceModel<String> parseJson(String jsonString) {
		// One DataSourceModel is reused for every reply, so message keeps an earlier reply's value
		// when the new text is empty or has no msg.
		if (dataSourceModel == null) {
			dataSourceModel = new DataSourceModel<String>();
		}
		dataSourceModel.temp =jsonString;
		if (TextUtils.isEmpty(jsonString)) {
			return dataSourceModel;
		}
		try {
			// 这里有可能是json 格式 也可能是字符串 
			JSONObject jsonObject = new JSONObject(jsonString);
			String msg=jsonObject.getString("msg");
			dataSourceModel.message= msg;
		} catch (Exception e) {

		}
		return dataSourceModel;
	}



}
