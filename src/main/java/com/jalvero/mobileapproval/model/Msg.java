/*
 * Holds one home-screen red-dot notice. It is Serializable, so it can be put into a Bundle or
 * Intent.
 */
package com.jalvero.mobileapproval.model;

import java.io.Serializable;

/**
 * 首页红点通知(RedNotice)，showName作为已读标记的id
 */
public class Msg implements Serializable {
    private String showName;

    public String getShowName() {
        return showName;
    }
}
