/*
 * Holds one row of text figures under a LINE value: QTY, INPUT_QTY, TOTAL, PARA_VAL, PARA_VAL1 and
 * FPY, all Strings that stay null until set. No field is derived from another here, so if TOTAL or
 * FPY must agree with the quantities, the code that fills the object has to ensure it. Arithmetic
 * on any of them needs parsing first, and that fails on null or non-numeric text.
 */
package com.jalvero.mobileapproval.model;

public class DashboardProductModel {
    private String LINE;
    private String QTY;
    private String INPUT_QTY;
    private String TOTAL;
    private String PARA_VAL;
    private String PARA_VAL1;
    private String FPY;

    public String getLINE() {
        return LINE;
    }

    public void setLINE(String LINE) {
        this.LINE = LINE;
    }

    public String getQTY() {
        return QTY;
    }

    public void setQTY(String QTY) {
        this.QTY = QTY;
    }

    public String getINPUT_QTY() {
        return INPUT_QTY;
    }

    public void setINPUT_QTY(String INPUT_QTY) {
        this.INPUT_QTY = INPUT_QTY;
    }

    public String getTOTAL() {
        return TOTAL;
    }

    public void setTOTAL(String TOTAL) {
        this.TOTAL = TOTAL;
    }

    public String getPARA_VAL() {
        return PARA_VAL;
    }

    public void setPARA_VAL(String PARA_VAL) {
        this.PARA_VAL = PARA_VAL;
    }

    public String getPARA_VAL1() {
        return PARA_VAL1;
    }

    public void setPARA_VAL1(String PARA_VAL1) {
        this.PARA_VAL1 = PARA_VAL1;
    }

    public String getFPY() {
        return FPY;
    }

    public void setFPY(String FPY) {
        this.FPY = FPY;
    }
}
