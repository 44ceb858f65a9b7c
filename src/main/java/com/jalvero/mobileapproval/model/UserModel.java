/*
 * Holds one user's profile and session values as fourteen Strings, with one getter and setter
 * each. Every field is null until its setter runs, and each getter returns exactly what was
 * stored. The class does no parsing, trimming or checking of any value, so callers must handle
 * null and the formats themselves.
 */
package com.jalvero.mobileapproval.model;

public class UserModel {
    private String token;
    /**
     * The member_ prefix carries into accessor names such as getMember_name. A JavaBeans-style
     * mapper therefore sees property names like member_name, and renaming a field or accessor
     * changes that mapping.
     */
    private String member_name;
    private String member_avatar;
    private String member_gender;
    /**
     * resultList is a single String, not a list, so any structured content inside it has to be
     * parsed by the caller.
     */
    private String resultList;
    private String member_lv;
    private String member_lv_des;
    /**
     * Age is text, so any numeric comparison must parse it first and handle null or non-numeric
     * values.
     */
    private String member_age;
    private String member_marital;
    private String member_pwd;
    private String member_city;
    /**
     * sid and token are separate fields that are set independently; nothing here keeps them in
     * step or clears one when the other changes.
     */
    private String sid;
    private String showName;
    private String startKey;

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public String getMember_gender() {
        return member_gender;
    }

    public void setMember_gender(String member_gender) {
        this.member_gender = member_gender;
    }

    public String getMember_lv() {
        return member_lv;
    }

    public void setMember_lv(String member_lv) {
        this.member_lv = member_lv;
    }

    public String getMember_lv_des() {
        return member_lv_des;
    }

    public void setMember_lv_des(String member_lv_des) {
        this.member_lv_des = member_lv_des;
    }

    public String getMember_age() {
        return member_age;
    }

    public void setMember_age(String member_age) {
        this.member_age = member_age;
    }

    public String getMember_marital() {
        return member_marital;
    }

    public void setMember_marital(String member_marital) {
        this.member_marital = member_marital;
    }

    public String getMember_city() {
        return member_city;
    }

    public void setMember_city(String member_city) {
        this.member_city = member_city;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMember_pwd() {
        return member_pwd;
    }

    public void setMember_pwd(String member_pwd) {
        this.member_pwd = member_pwd;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getResultList() {
        return resultList;
    }

    public void setResultList(String resultList) {
        this.resultList = resultList;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getStartKey() {
        return startKey;
    }

    public void setStartKey(String startKey) {
        this.startKey = startKey;
    }
}
