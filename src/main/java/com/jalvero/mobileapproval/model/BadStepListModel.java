/*
 * Groups BadStepItemModel items under a key, along with an allNum String. Nothing here derives
 * allNum from the list, so the code that fills the object must keep the two consistent.
 */
package com.jalvero.mobileapproval.model;

import java.util.ArrayList;
import java.util.List;

public class BadStepListModel {
    private String key;
    /**
     * Starts as an empty ArrayList, so the result of getListData can be iterated or appended to at
     * once; it becomes null only through setListData(null).
     */
    private List<BadStepItemModel> listData = new ArrayList<>();
    private String allNum;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<BadStepItemModel> getListData() {
        return listData;
    }

    public void setListData(List<BadStepItemModel> listData) {
        this.listData = listData;
    }

    public String getAllNum() {
        return allNum;
    }

    public void setAllNum(String allNum) {
        this.allNum = allNum;
    }
}
