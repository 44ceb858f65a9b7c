/*
 * Holds one platform message that Gson fills by field name. All fields except show have only
 * getters, so they are fixed once parsed. show has a setter and defaults to false, which lets list
 * code mark the unread dot after parsing.
 */
package com.jalvero.mobileapproval.model;

/**
 * 平台消息(getPlatFormMessage)，Gson按字段名填充。show只在本地使用：未读红点。
 */
public class MessageModel {
    private String id;
    private String title;
    private String stitle;
    private String message;
    private String intime;
    private String icon;
    private String redIcon;
    private boolean show;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStitle() {
        return stitle;
    }

    public String getMessage() {
        return message;
    }

    public String getIntime() {
        return intime;
    }

    public String getIcon() {
        return icon;
    }

    public String getRedIcon() {
        return redIcon;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
