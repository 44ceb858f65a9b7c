/*
 * Checks for an update through BaseWithoutEorrProtocol, reading the first element of a JSON array
 * response into an UpdateModel with Gson and storing it in temp of a reused DataSourceModel.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.UpdateModel;
import com.google.gson.Gson;

import org.json.JSONArray;

public class UpdateProtocol extends BaseWithoutEorrProtocol<DataSourceModel<UpdateModel>> {
    public UpdateProtocol(Context context) {
        super(context);
    }

    private DataSourceModel<UpdateModel> dataSourceModel;

    @Override
    public void getData(int method, String url, Object requestJSON, IResponseCallback<DataSourceModel<UpdateModel>> callback) {
        super.getData(method, url, requestJSON, callback);
    }

    @Override
    protected DataSourceModel<UpdateModel> parseJson(String responseJSON) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        dataSourceModel.list = null;
        try {
            JSONArray array = new JSONArray(responseJSON);
            // Elements after index 0 are ignored; an empty array, non-array text or an element
            // Gson cannot map leads to a default UpdateModel instead of an exception.
            dataSourceModel.temp = new Gson().fromJson(array.getString(0), UpdateModel.class);
        } catch (Exception e) {
            dataSourceModel.temp = new UpdateModel();
        }
        return dataSourceModel;
    }
}
