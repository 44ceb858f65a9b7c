/*
 * Requests a list of ImportantModel records through the inherited BaseProtocol request path and
 * converts the response text into a list with UtilsGson, wrapping it in a DataSourceModel whose
 * temp field carries the list.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ImportantModel;
import com.jalvero.mobileapproval.utils.UtilsGson;

import java.util.List;

public class ImportantProtocol extends BaseProtocol<DataSourceModel<List<ImportantModel>>> {
    public ImportantProtocol(Context context) {
        super(context);
    }

    /**
     * One holder is created lazily and then reused, so every parse returns the same object with
     * only temp replaced.
     */
    private DataSourceModel<List<ImportantModel>> dataSourceModel;

    @Override
    public void getData(int method, String url, Object requestJSON, IResponseCallback<DataSourceModel<List<ImportantModel>>> callback) {
        super.getData(method, url, requestJSON, callback);
    }

    @Override
    protected DataSourceModel<List<ImportantModel>> parseJson(String responseJSON) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        UtilsGson utilsGson = new UtilsGson();
        dataSourceModel.temp = utilsGson.parseString2List(responseJSON, ImportantModel.class);
        return dataSourceModel;
    }
}
