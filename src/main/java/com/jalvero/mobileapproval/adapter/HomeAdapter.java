/*
 * Holds only the DeleteClick callback, which reports a list position.
 */
package com.jalvero.mobileapproval.adapter;

/**
 * 首页列表的删除回调
 */
public class HomeAdapter {

    public interface DeleteClick {
        public void onClick(int position);
    }
}
