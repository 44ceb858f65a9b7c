/*
 * Describes one tab by display name, state, code, type and position index. Every field is mutable
 * through its setter and starts as null or 0.
 */
package com.jalvero.mobileapproval.model;

/**
 * 标签页：名称、状态、编码、类型和序号。
 */
public class TabModel {
    private String name;
    private String state;
    private String code;
    private String type;
    /**
     * This is a plain int, so a tab whose index was never set reads as 0, the same as the first
     * position.
     */
    private int index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
