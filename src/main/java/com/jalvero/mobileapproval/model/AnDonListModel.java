/*
 * Pairs a String key with a list of AndonErrorModel entries, forming the middle level under
 * AnDengModel; the list is null until setListData is called.
 */
package com.jalvero.mobileapproval.model;

import java.util.List;

public class AnDonListModel {
    private String key;
    private List<AndonErrorModel> listData;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<AndonErrorModel> getListData() {
        return listData;
    }

    public void setListData(List<AndonErrorModel> listData) {
        this.listData = listData;
    }
}
