/*
 * Holds one task row as String fields: ids for the task, parent task, process definition and
 * process instance, plus title, target, task and read states, a begin time and a boolean check
 * flag. All Strings start as null. The class only stores values and never checks that the ids
 * refer to one another or that the states hold any expected text.
 */
package com.jalvero.mobileapproval.model;

public class HRWorkbenchModel {
    private String ID;
    private String TASKTITLE;
    private String PARENTTASKINSTID;
    private String PROCESSDEFID;
    private String PROCESSINSTID;
    private String TARGET;
    private String TASKSTATE;
    private String READSTATE;
    /**
     * Unlike the other fields, this name is lower-case, so its bean accessors are getBegintime and
     * setBegintime. Code that maps by name must use that spelling.
     */
    private String begintime;
    /**
     * Starts false and is read through isCheck, the boolean getter form; nothing in this class
     * changes it except setCheck.
     */
    private boolean check = false;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTASKTITLE() {
        return TASKTITLE;
    }

    public void setTASKTITLE(String TASKTITLE) {
        this.TASKTITLE = TASKTITLE;
    }

    public String getPARENTTASKINSTID() {
        return PARENTTASKINSTID;
    }

    public void setPARENTTASKINSTID(String PARENTTASKINSTID) {
        this.PARENTTASKINSTID = PARENTTASKINSTID;
    }

    public String getPROCESSDEFID() {
        return PROCESSDEFID;
    }

    public void setPROCESSDEFID(String PROCESSDEFID) {
        this.PROCESSDEFID = PROCESSDEFID;
    }

    public String getPROCESSINSTID() {
        return PROCESSINSTID;
    }

    public void setPROCESSINSTID(String PROCESSINSTID) {
        this.PROCESSINSTID = PROCESSINSTID;
    }

    public String getTARGET() {
        return TARGET;
    }

    public void setTARGET(String TARGET) {
        this.TARGET = TARGET;
    }

    public String getTASKSTATE() {
        return TASKSTATE;
    }

    public void setTASKSTATE(String TASKSTATE) {
        this.TASKSTATE = TASKSTATE;
    }

    public String getREADSTATE() {
        return READSTATE;
    }

    public void setREADSTATE(String READSTATE) {
        this.READSTATE = READSTATE;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
