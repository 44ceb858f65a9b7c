/*
 * Fetches TestModel records through BaseProtocol from the array under the future key of a JSON
 * object response, converting each element with Gson and storing the list in temp of a reused
 * DataSourceModel.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.TestModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestListProtocol extends BaseProtocol<DataSourceModel<List<TestModel>>> {
    public TestListProtocol(Context context) {
        super(context);
    }

    private DataSourceModel<List<TestModel>> dataSourceModel;

    public void getData(int method, String url, JSONObject requestJSON, IResponseCallback<DataSourceModel<List<TestModel>>> callback) {
        super.getData(method, url, requestJSON, callback);
    }

    @Override
    protected DataSourceModel<List<TestModel>> parseJson(String responseJSON) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        dataSourceModel.list = null;
        try {
            ArrayList<TestModel> bean = new ArrayList<>();
            // A response without a future array, or one that is not an object, throws; the catch
            // then stores an empty list, as it also does when any element fails to convert,
            // discarding elements already added.
            JSONArray jsona = new JSONObject(responseJSON).getJSONArray("future");
            for (int i = 0; i < jsona.length(); i++) {
                Gson gson = new Gson();
                TestModel model = gson.fromJson(jsona.getString(i), TestModel.class);
                bean.add(model);
            }
            dataSourceModel.temp = bean;
        } catch (Exception e) {
            dataSourceModel.temp = new ArrayList<>();
        }
        return dataSourceModel;
    }
}
