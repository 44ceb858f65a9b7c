/*
 * Holds seven String figures with one getter and setter each and no calculation between them. A
 * rate such as FPY or YIELD is never checked here against the counts it could be derived from.
 */
package com.jalvero.mobileapproval.model;

public class DashboardModel {
    /**
     * Every figure is kept as text, so a caller doing arithmetic must parse it, for example with
     * Integer.parseInt or Double.parseDouble. Those calls throw an exception on null or
     * non-numeric text, so the caller has to handle both cases.
     */
    private String PARA_VAL;
    private String FPY;
    private String COMPLETE_LV;
    private String YIELD;
    private String PLAN;
    private String INPUT;
    private String OUTPUT;

    public String getPARA_VAL() {
        return PARA_VAL;
    }

    public void setPARA_VAL(String PARA_VAL) {
        this.PARA_VAL = PARA_VAL;
    }

    public String getFPY() {
        return FPY;
    }

    public void setFPY(String FPY) {
        this.FPY = FPY;
    }

    public String getCOMPLETE_LV() {
        return COMPLETE_LV;
    }

    public void setCOMPLETE_LV(String COMPLETE_LV) {
        this.COMPLETE_LV = COMPLETE_LV;
    }

    public String getYIELD() {
        return YIELD;
    }

    public void setYIELD(String YIELD) {
        this.YIELD = YIELD;
    }

    public String getPLAN() {
        return PLAN;
    }

    public void setPLAN(String PLAN) {
        this.PLAN = PLAN;
    }

    public String getINPUT() {
        return INPUT;
    }

    public void setINPUT(String INPUT) {
        this.INPUT = INPUT;
    }

    public String getOUTPUT() {
        return OUTPUT;
    }

    public void setOUTPUT(String OUTPUT) {
        this.OUTPUT = OUTPUT;
    }
}
