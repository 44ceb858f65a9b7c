/*
 * Plain data holder for one contact entry, with its group fields and a selection flag, read and
 * written through getters and setters that do no checks.
 */
package com.jalvero.mobileapproval.view.provinceselector;

/**
 * 通讯录条目，也用作分组(groupId/groupName)。name 为空的实例是列表末尾的“添加”格。
 */
public class SortModel {
    private String id;          // phoneTable 行 id
    private String phoneId;     // 手机联系人 CONTACT_ID
    private String name;
    private String phoneNumber;
    /**
     * Nothing here keeps groupId and groupName in step; callers set each one separately.
     */
    private String groupId;
    private String groupName;
    private boolean check;      // 联系人选择页是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * This only writes the field; redrawing any list that shows the flag is left to the caller.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }
}
