/*
 * Carries a failed request's return code and message to an error callback. Both are plain strings
 * with setters, so the values can be filled by a parser or set directly.
 */
package com.jalvero.mobileapproval.model;

/**
 * 请求失败时回调的错误码和错误信息
 */
public class ErrorModel {
    private String rtnCode;
    private String rtnMsg;

    public String getRtnCode() {
        return rtnCode;
    }

    public void setRtnCode(String rtnCode) {
        this.rtnCode = rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public void setRtnMsg(String rtnMsg) {
        this.rtnMsg = rtnMsg;
    }
}
