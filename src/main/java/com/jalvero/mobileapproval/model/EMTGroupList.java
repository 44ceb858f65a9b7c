package com.jalvero.mobileapproval.model;

/**
 * One EMT task group (department or business), filled by Gson. showImg is the icon URL.
 */
public class EMTGroupList {

    private String id;
    private String showName;
    private String showImg;

    public String getId() {
        return id;
    }

    public String getShowName() {
        return showName;
    }

    public String getShowImg() {
        return showImg;
    }
}
