/*
 * Parses a process list reply into a DataSourceModel whose temp holds ImpProcessModel items built
 * by UtilsGson.parseString2List.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ImpProcessModel;
import com.jalvero.mobileapproval.utils.UtilsGson;

import java.util.List;

public class ImpProcessProtocol extends BaseProtocol<DataSourceModel<List<ImpProcessModel>>> {
    private DataSourceModel<List<ImpProcessModel>> dataSourceModel;

    public ImpProcessProtocol(Context context) {
        super(context);
    }

    @Override
    public void getData(int method, String url, Object jsonObject, IResponseCallback<DataSourceModel<List<ImpProcessModel>>> callback) {
        super.getData(method, url, jsonObject, callback);
    }

    @Override
    protected DataSourceModel<List<ImpProcessModel>> parseJson(String jsonString) {
        // One model per protocol instance, so each parse returns the same object and replaces the
        // temp an earlier caller holds.
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        UtilsGson utilsGson = new UtilsGson();
        // Only temp is written; list keeps whatever it held before.
        dataSourceModel.temp = utilsGson.parseString2List(jsonString, ImpProcessModel.class);
        return dataSourceModel;
    }
}
