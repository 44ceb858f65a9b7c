/*
 * Bundles three lists, a userInfo entry and three strings in public fields. The lists are created
 * empty so they can be added to at once. userInfo starts null, and the three strings default to
 * empty.
 */
package com.jalvero.mobileapproval.model;

import java.util.ArrayList;

public class HomeNewInfoModel {
    public ArrayList<HomeBaseInfoModel> HeadList = new ArrayList<>();
    public ArrayList<HomeAppListModel> appList = new ArrayList<>();
    public ArrayList<HomeBaseInfoModel> RedNotice = new ArrayList<>();
    public HomeBaseInfoModel userInfo;
    public String rtnCode = "";
    public String rtnMsg = "";
    public String token = "";
}
