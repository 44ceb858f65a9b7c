/*
 * Hands the reply text back unparsed: parseJson clears list and puts the whole string in temp.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;

import org.json.JSONObject;

public class ImpUrgeProtocol extends BaseProtocol<DataSourceModel<String>> {
    private DataSourceModel<String> dataSourceModel;

    public ImpUrgeProtocol(Context context) {
        super(context);
    }

    /**
     * Overload that narrows the body to JSONObject before calling BaseProtocol.getData.
     */
    public void getData(int method, String url, JSONObject jsonObject, IResponseCallback<DataSourceModel<String>> callback) {
        super.getData(method, url, jsonObject, callback);
    }

    @Override
    protected DataSourceModel<String> parseJson(String jsonString) {
        // Reused across calls, so an earlier result's temp changes when the next reply arrives.
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        dataSourceModel.list = null;

        dataSourceModel.temp = jsonString;
        return dataSourceModel;
    }
}
