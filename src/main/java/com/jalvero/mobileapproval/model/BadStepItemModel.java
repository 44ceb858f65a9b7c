/*
 * Holds a NUM and an ERROR_DESC, both Strings that are null until set, as one item inside
 * BadStepListModel.
 */
package com.jalvero.mobileapproval.model;

public class BadStepItemModel {
    private String NUM;
    private String ERROR_DESC;

    public String getERROR_DESC() {
        return ERROR_DESC;
    }

    public void setERROR_DESC(String ERROR_DESC) {
        this.ERROR_DESC = ERROR_DESC;
    }

    public String getNUM() {
        return NUM;
    }

    public void setNUM(String NUM) {
        this.NUM = NUM;
    }
}
