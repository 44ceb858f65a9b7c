/*
 * Holds six fields with one getter and setter each and no logic between them: text for size,
 * description, name and download location, plus two ints, VERSIONNUMBER and ISFROCE.
 */
package com.jalvero.mobileapproval.model;

public class UpdateModel {
    private String VERSIONSIZE;
    private String VERSIONDESCRIBE;
    private String VERSIONNAME;
    /**
     * Being ints, VERSIONNUMBER and ISFROCE read as 0 until set. So a test such as "remote
     * VERSIONNUMBER greater than local number" is false for an unset value whenever the local
     * number is 0 or more.
     */
    private int VERSIONNUMBER;
    private String DOWNURL;
    private int ISFROCE;

    public String getVERSIONSIZE() {
        return VERSIONSIZE;
    }

    public void setVERSIONSIZE(String VERSIONSIZE) {
        this.VERSIONSIZE = VERSIONSIZE;
    }

    public String getVERSIONDESCRIBE() {
        return VERSIONDESCRIBE;
    }

    public void setVERSIONDESCRIBE(String VERSIONDESCRIBE) {
        this.VERSIONDESCRIBE = VERSIONDESCRIBE;
    }

    public String getVERSIONNAME() {
        return VERSIONNAME;
    }

    public void setVERSIONNAME(String VERSIONNAME) {
        this.VERSIONNAME = VERSIONNAME;
    }

    public int getVERSIONNUMBER() {
        return VERSIONNUMBER;
    }

    public void setVERSIONNUMBER(int VERSIONNUMBER) {
        this.VERSIONNUMBER = VERSIONNUMBER;
    }

    public String getDOWNURL() {
        return DOWNURL;
    }

    public void setDOWNURL(String DOWNURL) {
        this.DOWNURL = DOWNURL;
    }

    public int getISFROCE() {
        return ISFROCE;
    }

    public void setISFROCE(int ISFROCE) {
        this.ISFROCE = ISFROCE;
    }
}
