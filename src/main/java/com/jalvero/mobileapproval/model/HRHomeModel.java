/*
 * Holds a process name, a PROCS string, a count, two ids and an icon, with one getter and setter
 * per field and no logic.
 */
package com.jalvero.mobileapproval.model;

public class HRHomeModel {
    private String HRPROCESSNAME;
    private String PROCS;
    /**
     * NUM and icon are ints, so they read as 0 until set rather than null. A caller therefore
     * cannot tell an unset count from a real zero.
     */
    private int NUM;
    private String HRTASKDEFID;
    private String HRID;
    private int icon;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getHRPROCESSNAME() {
        return HRPROCESSNAME;
    }

    public void setHRPROCESSNAME(String HRPROCESSNAME) {
        this.HRPROCESSNAME = HRPROCESSNAME;
    }

    public String getPROCS() {
        return PROCS;
    }

    public void setPROCS(String PROCS) {
        this.PROCS = PROCS;
    }

    public int getNUM() {
        return NUM;
    }

    public void setNUM(int NUM) {
        this.NUM = NUM;
    }

    public String getHRTASKDEFID() {
        return HRTASKDEFID;
    }

    public void setHRTASKDEFID(String HRTASKDEFID) {
        this.HRTASKDEFID = HRTASKDEFID;
    }

    public String getHRID() {
        return HRID;
    }

    public void setHRID(String HRID) {
        this.HRID = HRID;
    }
}
