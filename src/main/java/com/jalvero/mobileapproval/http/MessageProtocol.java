/*
 * Fetches messages through BaseProtocol and turns a top-level JSON array into MessageModel
 * objects, one per element, stored in temp of a reused DataSourceModel.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.MessageModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageProtocol extends BaseProtocol<DataSourceModel<List<MessageModel>>> {
    public MessageProtocol(Context context) {
        super(context);
    }

    private DataSourceModel<List<MessageModel>> dataSourceModel;

    public void getData(int method, String url, JSONObject requestJSON, IResponseCallback<DataSourceModel<List<MessageModel>>> callback) {
        super.getData(method, url, requestJSON, callback);
    }

    @Override
    protected DataSourceModel<List<MessageModel>> parseJson(String responseJSON) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        // list is cleared each time because the same holder is returned from every parse.
        dataSourceModel.list = null;
        try {
            ArrayList<MessageModel> bean = new ArrayList<>();
            // The response must be a bare array; an object or malformed text throws and the catch
            // yields an empty list, and any element that fails to convert discards the elements
            // already parsed.
            JSONArray jsona = new JSONArray(responseJSON);
            for (int i = 0; i < jsona.length(); i++) {
                Gson gson = new Gson();
                MessageModel model = gson.fromJson(jsona.getString(i), MessageModel.class);
                bean.add(model);
            }
            dataSourceModel.temp = bean;
        }catch (Exception e){
            dataSourceModel.temp = new ArrayList<>();
        }
        return dataSourceModel;
    }
}
