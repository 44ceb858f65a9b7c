package com.jalvero.mobileapproval.model;

/**
 * One progress entry of an EMT task, filled by Gson.
 * content and notes use "<br>" as line break; notes lines are "name:text".
 * remark is the next plan; canNote "0" means no comment may be added.
 */
public class ImpProcessModel {

    private String id;
    private String lstupdtuser;
    private String content;
    private String remark;
    private String canNote;
    private String notes;
    private String maintaintime;

    public String getId() {
        return id;
    }

    public String getLstupdtuser() {
        return lstupdtuser;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getCanNote() {
        return canNote;
    }

    public String getNotes() {
        return notes;
    }

    public String getMaintaintime() {
        return maintaintime;
    }
}
