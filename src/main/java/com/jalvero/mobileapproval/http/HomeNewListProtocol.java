/*
 * Maps the new home reply into a HomeNewInfoModel: decrypted HeadList and appList arrays become
 * typed lists. When present, userInfo and RedNotice fill the user record and the notice list.
 * getHomeModel is static and builds a fresh model on each call; parseJson just keeps and returns
 * it.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import com.jalvero.mobileapproval.model.HomeAppListModel;
import com.jalvero.mobileapproval.model.HomeBaseInfoModel;
import com.jalvero.mobileapproval.model.HomeNewInfoModel;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNewListProtocol extends HomeNewBaseProtocol<HomeNewInfoModel> {
    private HomeNewInfoModel homeNewInfoModel;

    public HomeNewListProtocol(Context context) {
        super(context);
    }

    public void getData(int method, String url, JSONObject jsonObject, IResponseCallback<HomeNewInfoModel> callback) {
        super.getData(method, url, jsonObject, callback);
    }

    @Override
    protected HomeNewInfoModel parseJson(JSONObject jsonResult) {
        homeNewInfoModel = getHomeModel(jsonResult);
        return homeNewInfoModel;
    }

    public static HomeNewInfoModel getHomeModel(JSONObject jsonResult) {
        HomeNewInfoModel homeNewInfoModel = new HomeNewInfoModel();
        ArrayList<HomeAppListModel> appArrayList = new ArrayList<>();
        ArrayList<HomeBaseInfoModel> HeadArrayList = new ArrayList<>();
        // Every exception is swallowed and the partly filled model is returned. parseJson
        // therefore never gives null, and HomeNewBaseProtocol reports a 000000 reply as success
        // even when nothing parsed.
        try {
            String HeadList = UtilsAES.aesDecrypt(jsonResult.getString("HeadList"));
            String appList = UtilsAES.aesDecrypt(jsonResult.getString("appList"));

            // Empty or null decrypted text skips the array and leaves the list empty.
            if (!TextUtils.isEmpty(HeadList)) {
                JSONArray arrayHeadList = new JSONArray(HeadList);
                for (int i = 0; i < arrayHeadList.length(); i++) {
                    HeadArrayList.add(new Gson().fromJson(arrayHeadList.get(i).toString(), HomeBaseInfoModel.class));
                }
            }
            if (!TextUtils.isEmpty(appList)) {
                JSONArray arrayappList = new JSONArray(appList);
                for (int i = 0; i < arrayappList.length(); i++) {
                    HomeAppListModel model = new Gson().fromJson(arrayappList.get(i).toString(), HomeAppListModel.class);
                    appArrayList.add(model);
                }
            }
            // Both lists are set only after both arrays parse, so a failure in either leaves both
            // at the new model's initial values.
            homeNewInfoModel.HeadList = HeadArrayList;
            homeNewInfoModel.appList = appArrayList;

            // Matches the word anywhere in the reply text. Only the first userInfo element is
            // read, and an empty array throws, which also skips RedNotice.
            if (jsonResult.toString().contains("userInfo")) {
                String userInfo = UtilsAES.aesDecrypt(jsonResult.getString("userInfo"));
                JSONArray userObj = new JSONArray(userInfo);
                homeNewInfoModel.userInfo = new Gson().fromJson(userObj.get(0).toString(), HomeBaseInfoModel.class);
            }
            if (jsonResult.toString().contains("RedNotice")) {
                String redNotice = UtilsAES.aesDecrypt(jsonResult.getString("RedNotice"));
                // RedNotice goes straight to Gson as a list of HomeBaseInfoModel, with no separate
                // array check.
                homeNewInfoModel.RedNotice = new Gson().fromJson(redNotice, new TypeToken<ArrayList<HomeBaseInfoModel>>() {
                }.getType());
            }

        } catch (Exception e) {
        }
        return homeNewInfoModel;
    }
}
