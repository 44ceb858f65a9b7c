/*
 * Sends a login request through BaseWithoutEorrProtocol and wraps the raw response text in a
 * UserModel without parsing the JSON here; UserModel.setResultList receives the whole string.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.UserModel;
import com.jalvero.mobileapproval.utils.UtilsLog;

import org.json.JSONObject;

public class LoginProtocol extends BaseWithoutEorrProtocol<DataSourceModel<UserModel>> {
    public LoginProtocol(Context context) {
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
        // Clears list so only temp carries this response; the holder is reused across calls, so
        // the previous result is overwritten.
        dataSourceModel.list = null;
        UtilsLog.d("simida=="+responseJSON);
        UserModel um = new UserModel();
        um.setResultList(responseJSON);
        dataSourceModel.temp = um;

        return dataSourceModel;
    }
}
