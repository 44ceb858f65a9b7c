/*
 * Requests a user through BaseProtocol and maps the whole response object onto a UserModel with
 * Gson, placing it in temp of a reused DataSourceModel.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.UserModel;
import com.google.gson.Gson;

import org.json.JSONObject;

public class TestUserProtocol extends BaseProtocol<DataSourceModel<UserModel>> {
    public TestUserProtocol(Context context) {
        super(context);
    }

    private DataSourceModel<UserModel> dataSourceModel;

    public void getData(int method, String url, JSONObject requestJSON, IResponseCallback<DataSourceModel<UserModel>> callback) {
        super.getData(method, url, requestJSON, callback);
    }

    @Override
    protected DataSourceModel<UserModel> parseJson(String responseJSON) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        dataSourceModel.list = null;
        try {
            // If Gson rejects the text, a fresh empty UserModel is stored instead, so temp is not
            // left holding the previous user and no exception reaches the caller.
            dataSourceModel.temp = new Gson().fromJson(responseJSON, UserModel.class);
        } catch (Exception e) {
            dataSourceModel.temp = new UserModel();
        }
        return dataSourceModel;
    }
}
