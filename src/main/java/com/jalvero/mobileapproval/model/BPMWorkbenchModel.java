/*
 * A plain data holder for one BPM work item. Every field is a String read and written through its
 * accessor pair, apart from the boolean check.
 */
package com.jalvero.mobileapproval.model;

/**
 * One BPM work item (待办/已办/通知). beginTime is "yyyy-MM-dd HH:mm:ss"; readState "0" is unread;
 * ext6 "1", "2" or "3" marks a row that can be opened.
 */
public class BPMWorkbenchModel {
    private String id;
    private String title;
    private String processGroupId;
    /**
     * Stored as text, and nothing here parses or checks the format, so any value passes through
     * unchanged.
     */
    private String beginTime;
    private String readState;
    private String ext6;
    private String state;
    private String processInstId;
    /**
     * Starts false on each new item, and only setCheck changes it. The getter is named isCheck,
     * not getCheck.
     */
    private boolean check = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProcessGroupId() {
        return processGroupId;
    }

    public void setProcessGroupId(String processGroupId) {
        this.processGroupId = processGroupId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getExt6() {
        return ext6;
    }

    public void setExt6(String ext6) {
        this.ext6 = ext6;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getProcessInstId() {
        return processInstId;
    }

    public void setProcessInstId(String processInstId) {
        this.processInstId = processInstId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
