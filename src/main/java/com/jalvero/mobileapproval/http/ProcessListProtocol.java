/*
 * Loads grouped process entries through BaseProtocol, reading data.processes from a JSON object
 * where each entry has a key and a value array. Each entry becomes a ProcessListModel holding its
 * key and a list of ProcessListItemModel built with Gson, and the resulting list is stored in temp
 * of a reused DataSourceModel.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ProcessListItemModel;
import com.jalvero.mobileapproval.model.ProcessListModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessListProtocol extends BaseProtocol<DataSourceModel<List<ProcessListModel>>> {
    public ProcessListProtocol(Context context) {
        super(context);
    }

    private DataSourceModel<List<ProcessListModel>> dataSourceModel;

    @Override
    public void getData(int method, String url, Object requestJSON, IResponseCallback<DataSourceModel<List<ProcessListModel>>> callback) {
        super.getData(method, url, requestJSON, callback);
    }

    @Override
    protected DataSourceModel<List<ProcessListModel>> parseJson(String responseJSON) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        dataSourceModel.list = null;
        List<ProcessListModel> listProgress = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(responseJSON);
            // Any missing field or wrong type throws a JSONException, and the catch replaces the
            // whole result with an empty list, dropping groups already built.
            JSONArray processes = json.getJSONObject("data").getJSONArray("processes");
            for (int i = 0; i < processes.length(); i++) {
                ProcessListModel model = new ProcessListModel();
                // Example: processes [{key A, value [x, y]}, {key B, value []}] gives two models,
                // A with two items and B with an empty list.
                model.setKey(processes.getJSONObject(i).getString("key"));
                JSONArray array = processes.getJSONObject(i).getJSONArray("value");
                List<ProcessListItemModel> listE = new ArrayList<>();
                for (int h = 0; h < array.length(); h++) {
                    ProcessListItemModel modelE = new Gson().fromJson(array.getString(h), ProcessListItemModel.class);
                    listE.add(modelE);
                }
                model.setListData(listE);
                listProgress.add(model);
            }
            dataSourceModel.temp = listProgress;
        } catch (Exception e) {
            dataSourceModel.temp = new ArrayList<>();
        }
        return dataSourceModel;
    }
}
