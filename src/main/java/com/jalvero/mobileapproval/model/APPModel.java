package com.jalvero.mobileapproval.model;

/**
 * One entry of the "future" array read by APPListProtocol.
 */
public class APPModel {
    private String appName;
    private String appUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
