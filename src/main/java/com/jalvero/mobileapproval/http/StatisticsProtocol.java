/*
 * Fetches a statistics value through BaseProtocol, expecting a JSON array whose first element is
 * read as a string and stored in temp of a reused DataSourceModel.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.google.gson.Gson;

import org.json.JSONArray;

public class StatisticsProtocol extends BaseProtocol<DataSourceModel<String>> {
    public StatisticsProtocol(Context context) {
        super(context);
    }

    private DataSourceModel<String> dataSourceModel;

    @Override
    public void getData(int method, String url, Object requestJSON, IResponseCallback<DataSourceModel<String>> callback) {
        super.getData(method, url, requestJSON, callback);
    }

    @Override
    protected DataSourceModel<String> parseJson(String responseJSON) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        dataSourceModel.list = null;
        try {
            JSONArray array = new JSONArray(responseJSON);
            // Only element 0 is used and later elements are ignored; an empty array or non-array
            // text throws, and the catch stores an empty string.
            dataSourceModel.temp = new Gson().fromJson(array.getString(0), String.class);
        } catch (Exception e) {
            dataSourceModel.temp = new String();
        }
        return dataSourceModel;
    }
}
