/*
 * Decodes the home screen reply for HomeBaseProtocol: five AES-encrypted array strings become
 * HomeModel lists in one DataSourceModel. When present, the first userInfo entry fills temp and
 * the RedNotice array fills homeRedNotice. Any failure is rethrown as IllegalStateException.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.HomeModel;
import com.jalvero.mobileapproval.model.Msg;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeListProtocol extends HomeBaseProtocol<DataSourceModel<HomeModel>> {
    /**
     * Reused across parses, so a reply without userInfo or RedNotice leaves temp and homeRedNotice
     * from an earlier reply in place.
     */
    private DataSourceModel<HomeModel> dataSourceModel;

    public HomeListProtocol(Context context) {
        super(context);
    }

    /**
     * Overloads rather than overrides the base getData, narrowing the body to JSONObject; both
     * reach the same request code.
     */
    public void getData(int method, String url, JSONObject jsonObject, IResponseCallback<DataSourceModel<HomeModel>> callback) {
        super.getData(method, url, jsonObject, callback);
    }

    @Override
    protected DataSourceModel<HomeModel> parseJson(JSONObject jsonResult) {
        if (dataSourceModel == null) {
            dataSourceModel = new DataSourceModel<>();
        }
        // Because the model is shared, a parse that throws after some lists are set leaves those
        // new lists next to old ones.
        dataSourceModel.list = null;
        List<HomeModel> listResultList = new ArrayList<>();
        List<HomeModel> listappList = new ArrayList<>();
        List<HomeModel> listtopList = new ArrayList<>();
        List<HomeModel> listEMTList = new ArrayList<>();
        List<HomeModel> listHeadList = new ArrayList<>();

        HomeModel model;
        try {
            // All five keys must be present and must decrypt to arrays. Otherwise the parse fails
            // and HomeBaseProtocol treats the response as an error (and does not cache it).
            String resultList = UtilsAES.aesDecrypt(jsonResult.getString("resultList"));
            String HeadList = UtilsAES.aesDecrypt(jsonResult.getString("HeadList"));
            String topList = UtilsAES.aesDecrypt(jsonResult.getString("topList"));
            String EMTList = UtilsAES.aesDecrypt(jsonResult.getString("EMTList"));
            String appList = UtilsAES.aesDecrypt(jsonResult.getString("appList"));

            // Each decrypted string must be JSON array text; an object or an empty string throws
            // here.
            JSONArray arrayResultList = new JSONArray(resultList);
            JSONArray arrayHeadList = new JSONArray(HeadList);
            JSONArray arraytopList = new JSONArray(topList);
            JSONArray arrayEMTList = new JSONArray(EMTList);
            JSONArray arrayappList = new JSONArray(appList);
            // Lists are assigned in order: list, listThree, listFive, listTwo, listFour. A Gson
            // failure partway fails the whole parse.
            for (int i = 0; i < arrayResultList.length(); i++) {
                Gson gson = new Gson();
                // get(i).toString() turns each element back into JSON text so Gson can map it to a
                // HomeModel.
                model = gson.fromJson(arrayResultList.get(i).toString(), HomeModel.class);
                listResultList.add(model);
            }
            dataSourceModel.list = listResultList;
            for (int i = 0; i < arraytopList.length(); i++) {
                Gson gson = new Gson();
                model = gson.fromJson(arraytopList.get(i).toString(), HomeModel.class);
                listtopList.add(model);
            }
            dataSourceModel.listThree = listtopList;
            for (int i = 0; i < arrayEMTList.length(); i++) {
                Gson gson = new Gson();
                model = gson.fromJson(arrayEMTList.get(i).toString(), HomeModel.class);
                listEMTList.add(model);
            }
            dataSourceModel.listFive = listEMTList;
            for (int i = 0; i < arrayappList.length(); i++) {
                Gson gson = new Gson();
                model = gson.fromJson(arrayappList.get(i).toString(), HomeModel.class);
                listappList.add(model);
            }
            dataSourceModel.listTwo = listappList;

            for (int i = 0; i < arrayHeadList.length(); i++) {
                model = new Gson().fromJson(arrayHeadList.get(i).toString(), HomeModel.class);
                listHeadList.add(model);
            }

            dataSourceModel.listFour = listHeadList;
            // The test scans the whole reply text, so either word appearing anywhere, even inside
            // another value, counts. Both must appear before the fields are read.
            if (jsonResult.toString().contains("userInfo") && jsonResult.toString().contains("RedNotice")) {
                String userInfo = UtilsAES.aesDecrypt(jsonResult.getString("userInfo"));
                String redNotice = UtilsAES.aesDecrypt(jsonResult.getString("RedNotice"));
                UtilsLog.d("===redNotice===" + redNotice + "===" + userInfo);
                JSONArray userObj = new JSONArray(userInfo);
                // checks that the notice data is a JSON array
                new JSONArray(redNotice);
                // Only the first userInfo element is used. An empty array throws here, which fails
                // the parse.
                dataSourceModel.temp = new Gson().fromJson(userObj.get(0).toString(), HomeModel.class);
                // The TypeToken keeps Msg as the list's element type; Gson parses the decrypted
                // notice text again here.
                dataSourceModel.homeRedNotice = new Gson().fromJson(redNotice, new TypeToken<ArrayList<Msg>>() {
                }.getType());
            }
        } catch (Exception e) {
            // Wrapping keeps the cause. HomeBaseProtocol's myAsync catches the exception and
            // handles the reply as a failed result.
            throw new IllegalStateException(e);
        }
        return dataSourceModel;
    }
}
