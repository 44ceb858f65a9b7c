/*
 * Holds one String-only entry: a display name and image, a sort value, a start key, a group id,
 * and several flags kept as text. All getters and setters pass values straight through. Only
 * canOpen has a default, the empty string, while every other field reads as null until set.
 * Because sort is a String, ordering by it is textual unless a caller parses it, so "10" sorts
 * before "9".
 */
package com.jalvero.mobileapproval.model;

public class HomeBaseInfoModel {

    private String showName;
    private String showImg;
    private String sort;
    private String startKey;
    private String groupID;
    /**
     * Preview, unRead and canOpen hold text rather than booleans, so callers must compare them
     * with the exact strings the data uses.
     */
    private String Preview;//通知是否有预览图
    private String canOpen = "";//是否是有权限获取的 APP
    private String unRead;//是否有未读通知
    private String localResource;//系统自带图
    private String webType;//缓存类型

    public String getLocalResource() {
        return localResource;
    }

    public void setLocalResource(String localResource) {
        this.localResource = localResource;
    }

    public String getWebType() {
        return webType;
    }

    public void setWebType(String webType) {
        this.webType = webType;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getShowImg() {
        return showImg;
    }

    public void setShowImg(String showImg) {
        this.showImg = showImg;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getStartKey() {
        return startKey;
    }

    public void setStartKey(String startKey) {
        this.startKey = startKey;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getPreview() {
        return Preview;
    }

    public void setPreview(String preview) {
        Preview = preview;
    }

    public String getCanOpen() {
        return canOpen;
    }

    public void setCanOpen(String canOpen) {
        this.canOpen = canOpen;
    }

    public String getUnRead() {
        return unRead;
    }

    public void setUnRead(String unRead) {
        this.unRead = unRead;
    }
}
