/*
 * Scroller that makes every ViewPager page turn take mScrollDuration (800 ms), and installs itself
 * into a given ViewPager.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 控制ViewPager翻页速度的Scroller
 */
public class ViewPagerScroller extends Scroller {

    private int mScrollDuration = 800;// 翻页时长 ms

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Both startScroll overloads use mScrollDuration and ignore any duration the caller
        // passes.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /**
     * 通过反射替换ViewPager的mScroller
     */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            // ViewPager keeps its Scroller in a private field, so reflection is used; on any
            // failure the stack trace is printed and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
