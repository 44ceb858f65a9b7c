/*
 * Holds one entry with a name, image, sort value, start key, group id, approval count, an int
 * image reference, two booleans, a String array and text flags. Unlike HomeBaseInfoModel, almost
 * every String field has a default, so getters return a value rather than null unless a setter was
 * passed null. Setters store references as given, and nothing is validated.
 */
package com.jalvero.mobileapproval.model;

public class HomeModel {
    private String SYS = "";
    /**
     * Defaults to "0" and is kept as text. A caller that shows a count or hides a badge must parse
     * it or compare strings, and Integer.parseInt throws on non-numeric text.
     */
    private String APPROVALNUM = "0";//存入的待办数字
    private String showName = "";//待办名字
    private String showImg = "";//待办图像地址
    private String sort = "";//顺序标识
    private String startKey = "";//菜單跳轉標識
    /**
     * An int, so it reads as 0 until set; callers cannot tell an unset value from an explicit 0.
     */
    private int showImg1;//显示系统自带图片
    private String groupID = "";//分组的标识
    private boolean birthday;
    private boolean hireDate;
    /**
     * Null until set. getDatas returns the same array that was stored, so changing its elements
     * changes this object's state.
     */
    private String[] datas;
    private String unRead = "";//是否有未读通知
    /**
     * Defaults to "N", while the other text flags default to empty strings.
     */
    private String Preview = "N";//通知是否有预览图
    private String canOpen = "";//是否是有权限获取的 APP

    public String[] getDatas() {
        return datas;
    }

    public void setDatas(String[] datas) {
        this.datas = datas;
    }

    public String getSYS() {
        return SYS;
    }

    public void setSYS(String SYS) {
        this.SYS = SYS;
    }

    public String getAPPROVALNUM() {
        return APPROVALNUM;
    }

    public void setAPPROVALNUM(String APPROVALNUM) {
        this.APPROVALNUM = APPROVALNUM;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getShowImg() {
        return showImg;
    }

    public void setShowImg(String showImg) {
        this.showImg = showImg;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getStartKey() {
        return startKey;
    }

    public void setStartKey(String startKey) {
        this.startKey = startKey;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public int getShowImg1() {
        return showImg1;
    }

    public void setShowImg1(int showImg1) {
        this.showImg1 = showImg1;
    }

    public String getUnRead() {
        return unRead;
    }

    public void setUnRead(String unRead) {
        this.unRead = unRead;
    }

    public boolean isBirthday() {
        return birthday;
    }

    public void setBirthday(boolean birthday) {
        this.birthday = birthday;
    }

    public boolean isHireDate() {
        return hireDate;
    }

    public void setHireDate(boolean hireDate) {
        this.hireDate = hireDate;
    }

    public String getPreview() {
        return Preview;
    }

    public void setPreview(String preview) {
        Preview = preview;
    }

    public String getCanOpen() {
        return canOpen;
    }

    public void setCanOpen(String canOpen) {
        this.canOpen = canOpen;
    }
}
