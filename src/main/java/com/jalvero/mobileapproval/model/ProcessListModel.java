/*
 * Pairs a key with a list of ProcessListItemModel entries. The list is null until setListData is
 * called, and it is stored as the same reference passed in.
 */
package com.jalvero.mobileapproval.model;

import java.util.List;

public class ProcessListModel {
    private String key;
    private List<ProcessListItemModel> listData;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<ProcessListItemModel> getListData() {
        return listData;
    }

    public void setListData(List<ProcessListItemModel> listData) {
        this.listData = listData;
    }
}
