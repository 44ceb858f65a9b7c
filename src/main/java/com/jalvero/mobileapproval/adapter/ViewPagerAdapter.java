/*
 * Pages through a supplied list of ready-made Views. Each page is the View at its position, added
 * to and removed from the container as the pager asks.
 */
package com.jalvero.mobileapproval.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 每页一个View的ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<? extends View> views = new ArrayList<View>();

    /**
     * 只替换引用，之后需调用 notifyDataSetChanged()
     */
    public void setViews(List<? extends View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the View itself as the page key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据刷新后所有页重建
        return POSITION_NONE;
    }
}
