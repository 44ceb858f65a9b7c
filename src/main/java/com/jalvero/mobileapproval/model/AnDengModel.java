/*
 * Holds one summary row of String fields together with a nested list of AnDonListModel groups,
 * each of which carries AndonErrorModel entries, so one instance is the top of a three-level tree.
 * Every field stays null until its setter runs. Nothing is parsed, validated or computed here, so
 * counts and times that look numeric can only be compared or summed by callers that convert them
 * first.
 */
package com.jalvero.mobileapproval.model;

import java.util.List;

public class AnDengModel {
    private String ALARM_TYPE_NAME;
    private String ALARM_NUM;
    private String SUMTIME;
    private String REPORT_STATUS;
    private String NUM;
    private String LINE_CODE;
    /**
     * AlarmNumsALL and SumLossTime use mixed-case names, unlike the other fields. Their setters
     * assign without "this" because the parameter name differs in case.
     */
    private String AlarmNumsALL;
    private String SumLossTime;
    /**
     * Null by default, unlike BadStepListModel, so callers must check before iterating. The setter
     * stores the given list reference itself, not a copy.
     */
    private List<AnDonListModel> listData;

    public String getALARM_TYPE_NAME() {
        return ALARM_TYPE_NAME;
    }

    public void setALARM_TYPE_NAME(String ALARM_TYPE_NAME) {
        this.ALARM_TYPE_NAME = ALARM_TYPE_NAME;
    }

    public String getALARM_NUM() {
        return ALARM_NUM;
    }

    public void setALARM_NUM(String ALARM_NUM) {
        this.ALARM_NUM = ALARM_NUM;
    }

    public String getSUMTIME() {
        return SUMTIME;
    }

    public void setSUMTIME(String SUMTIME) {
        this.SUMTIME = SUMTIME;
    }

    public String getREPORT_STATUS() {
        return REPORT_STATUS;
    }

    public void setREPORT_STATUS(String REPORT_STATUS) {
        this.REPORT_STATUS = REPORT_STATUS;
    }

    public String getNUM() {
        return NUM;
    }

    public void setNUM(String NUM) {
        this.NUM = NUM;
    }

    public String getLINE_CODE() {
        return LINE_CODE;
    }

    public void setLINE_CODE(String LINE_CODE) {
        this.LINE_CODE = LINE_CODE;
    }

    public String getAlarmNumsALL() {
        return AlarmNumsALL;
    }

    public void setAlarmNumsALL(String alarmNumsALL) {
        AlarmNumsALL = alarmNumsALL;
    }

    public String getSumLossTime() {
        return SumLossTime;
    }

    public void setSumLossTime(String sumLossTime) {
        SumLossTime = sumLossTime;
    }

    public List<AnDonListModel> getListData() {
        return listData;
    }

    public void setListData(List<AnDonListModel> listData) {
        this.listData = listData;
    }
}
