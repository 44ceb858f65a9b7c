/*
 * Sends a request through BaseWithoutEorrProtocol and hands the raw response text back unparsed as
 * temp of a reused DataSourceModel.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;

import org.json.JSONObject;

public class SetAdPwdProtocol extends BaseWithoutEorrProtocol<DataSourceModel<String>> {
    public SetAdPwdProtocol(Context context) {
        super(context);
    }

    private DataSourceModel<String> dataSourceModel;

    public void getData(int method, String url, JSONObject requestJSON, IResponseCallback<DataSourceModel<String>> callback) {
        super.getData(method, url, requestJSON, callback);
    }

    @Override
    protected DataSourceModel<String> parseJson(String responseJSON) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        // No parsing happens here, so whatever text arrives, including an empty body, is passed on
        // as is; list is left untouched.
        dataSourceModel.temp = responseJSON;
        return dataSourceModel;
    }
}
