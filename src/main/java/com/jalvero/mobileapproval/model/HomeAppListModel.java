/*
 * Groups HomeBaseInfoModel entries under an HName string. appList stays null until setAppList is
 * called, and the getter returns that same list, so changes made through it change this object.
 */
package com.jalvero.mobileapproval.model;

import java.util.ArrayList;

public class HomeAppListModel {

    private String HName;
    private ArrayList<HomeBaseInfoModel> appList;

    public String getHName() {
        return HName;
    }

    public void setHName(String HName) {
        this.HName = HName;
    }

    public ArrayList<HomeBaseInfoModel> getAppList() {
        return appList;
    }

    public void setAppList(ArrayList<HomeBaseInfoModel> appList) {
        this.appList = appList;
    }
}
