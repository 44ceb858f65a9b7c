/*
 * Reads the list array from the decrypted resultList object and maps each entry to
 * HRWorkbenchModel with Gson. The model's begin time is then replaced by the nested BEGINTIME.time
 * value. The list is stored in temp of a DataSourceModel reused across replies.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.HRWorkbenchModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 集团考勤Protocol
 */
public class HRWorkbenchProtocol extends BaseProtocol<
        DataSourceModel<List<HRWorkbenchModel>>> {
    private DataSourceModel<List<HRWorkbenchModel>> dataSourceModel;

    public HRWorkbenchProtocol(Context context) {
        super(context);
    }

    @Override
    public void getData(int method, String url, Object jsonObject,
                        IResponseCallback<DataSourceModel<List<HRWorkbenchModel>>> callback) {
        super.getData(method, url, jsonObject, callback);
    }

    @Override
    protected DataSourceModel<List<HRWorkbenchModel>> parseJson(String jsonString) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<List<HRWorkbenchModel>>();
        }
        dataSourceModel.list = null;
        List<HRWorkbenchModel> listProgress = new ArrayList<HRWorkbenchModel>();
        try {
            // Expects an object like {"list":[...]}; a top-level array or a missing list key
            // throws and leaves temp an empty list.
            JSONObject response = new JSONObject(jsonString);
            JSONArray jsonArray = response.getJSONArray("list");
            for (int h = 0; h < jsonArray.length(); h++) {
                HRWorkbenchModel model = new Gson().fromJson(jsonArray.getString(h), HRWorkbenchModel.class);
                // BEGINTIME must be an object holding time, so {"BEGINTIME":{"time":123}} sets the
                // text "123", since getString converts a number to text; a missing BEGINTIME or
                // time stops the loop, and temp keeps only the entries added before it.
                model.setBegintime(jsonArray.getJSONObject(h).getJSONObject("BEGINTIME").getString("time"));
                listProgress.add(model);
            }
        } catch (Exception e) {
        }
        dataSourceModel.temp = listProgress;
        return dataSourceModel;
    }

}
