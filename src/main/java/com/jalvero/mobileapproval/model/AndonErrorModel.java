/*
 * Carries one record of text fields: a line code, a station, a type name and content, a status,
 * report, response and completion times along with reporter and responder names, and a loss time.
 * It is a plain holder with one getter and setter per field and no logic, so every value is
 * exactly the text stored, and each starts as null.
 */
package com.jalvero.mobileapproval.model;

public class AndonErrorModel {
    private String LINE_CODE;
    private String STATION;
    private String ALARM_TYPE_NAME;
    private String ALARM_CONTENT;
    private String REPORT_STATUS;
    /**
     * The time fields are plain Strings, so sorting them or working out a duration needs parsing
     * by the caller. A String comparison goes character by character, which matches time order
     * only when every value shares one fixed-width format.
     */
    private String REPORT_TIME;
    private String REPORTER_NAME;
    private String RESPONSE_TIME;
    private String RESPONDER_NAME;
    private String COMPLETE_TIME;
    private String LOSS_TIME;

    public String getLINE_CODE() {
        return LINE_CODE;
    }

    public void setLINE_CODE(String LINE_CODE) {
        this.LINE_CODE = LINE_CODE;
    }

    public String getSTATION() {
        return STATION;
    }

    public void setSTATION(String STATION) {
        this.STATION = STATION;
    }

    public String getALARM_TYPE_NAME() {
        return ALARM_TYPE_NAME;
    }

    public void setALARM_TYPE_NAME(String ALARM_TYPE_NAME) {
        this.ALARM_TYPE_NAME = ALARM_TYPE_NAME;
    }

    public String getALARM_CONTENT() {
        return ALARM_CONTENT;
    }

    public void setALARM_CONTENT(String ALARM_CONTENT) {
        this.ALARM_CONTENT = ALARM_CONTENT;
    }

    public String getREPORT_STATUS() {
        return REPORT_STATUS;
    }

    public void setREPORT_STATUS(String REPORT_STATUS) {
        this.REPORT_STATUS = REPORT_STATUS;
    }

    public String getREPORT_TIME() {
        return REPORT_TIME;
    }

    public void setREPORT_TIME(String REPORT_TIME) {
        this.REPORT_TIME = REPORT_TIME;
    }

    public String getREPORTER_NAME() {
        return REPORTER_NAME;
    }

    public void setREPORTER_NAME(String REPORTER_NAME) {
        this.REPORTER_NAME = REPORTER_NAME;
    }

    public String getRESPONSE_TIME() {
        return RESPONSE_TIME;
    }

    public void setRESPONSE_TIME(String RESPONSE_TIME) {
        this.RESPONSE_TIME = RESPONSE_TIME;
    }

    public String getRESPONDER_NAME() {
        return RESPONDER_NAME;
    }

    public void setRESPONDER_NAME(String RESPONDER_NAME) {
        this.RESPONDER_NAME = RESPONDER_NAME;
    }

    public String getCOMPLETE_TIME() {
        return COMPLETE_TIME;
    }

    public void setCOMPLETE_TIME(String COMPLETE_TIME) {
        this.COMPLETE_TIME = COMPLETE_TIME;
    }

    public String getLOSS_TIME() {
        return LOSS_TIME;
    }

    public void setLOSS_TIME(String LOSS_TIME) {
        this.LOSS_TIME = LOSS_TIME;
    }
}
