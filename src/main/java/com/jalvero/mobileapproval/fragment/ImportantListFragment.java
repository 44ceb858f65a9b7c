/*
 * Builds a four-tab pager screen: initData creates one TabModel per tab, and setOrderType creates
 * an ImportantView page for each, wires the adapter and TabLayout, and gives each tab a custom
 * title view. The first page loads its data at once. Every later page loads when onPageSelected
 * fires, which also moves the green title colour from the previous tab to the new one. initView
 * must run before initData, because setOrderType uses the pager, tab layout and adapter that
 * initView creates. Clicking the concern row replaces this screen with
 * ImportantConcernListFragment.
 */
package com.jalvero.mobileapproval.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.model.TabModel;
import com.jalvero.mobileapproval.view.ImportantView;

import java.util.ArrayList;
import java.util.List;

public class ImportantListFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private MyPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Pages, index-aligned with listOT, so page i shows the data for the type of listOT.get(i).
     */
    private List<View> mViews = new ArrayList<>();
    private List<TabModel> listOT = new ArrayList<>();
    /**
     * Index of the tab whose title is currently green, so onPageSelected knows which title to
     * reset to black.
     */
    private int lastSelectIndex = 0;

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_important;
    }

    /**
     * The adapter is created here but stays empty until setOrderType hands it the page views.
     */
    @Override
    protected void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_container);
        pagerAdapter = new MyPagerAdapter();
        view.findViewById(R.id.rl_concern_click).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        iv_right.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        // Tab index and type code differ: indexes 0 to 3 carry types "1", "2", "4", "3". For
        // example, selecting the third tab (index 2) loads type "4".
        TabModel tabTask = new TabModel();
        tabTask.setName(mActivity.getString(R.string.important_task));
        tabTask.setIndex(0);
        tabTask.setType("1");
        TabModel tabMeeting = new TabModel();
        tabMeeting.setName("公司级会议");
        tabMeeting.setIndex(1);
        tabMeeting.setType("2");
        TabModel tabMeeting2 = new TabModel();
        tabMeeting2.setName("专题会议");
        tabMeeting2.setIndex(2);
        tabMeeting2.setType("4");
        TabModel tabSupervise = new TabModel();
        tabSupervise.setName(mActivity.getString(R.string.important_supervise));
        tabSupervise.setIndex(3);
        tabSupervise.setType("3");
        listOT.add(tabTask);
        listOT.add(tabMeeting);
        listOT.add(tabMeeting2);
        listOT.add(tabSupervise);
        setOrderType(listOT);
    }

    @Override
    protected void getData() {
    }

    /**
     * 页面标题
     *
     * @param tvTitle 标题的 TextView
     */
    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.important));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
        if (tvBack != null) {
            tvBack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Reloads the page's data on every selection, including when the user returns to a page
     * already visited.
     */
    @Override
    public void onPageSelected(int position) {
        // Position must be a valid index into both the pages and the tab models before either is
        // read.
        if (mViews != null && mViews.size() > position && listOT != null && listOT.size() > position) {
            ((ImportantView) mViews.get(position)).getData(listOT.get(position).getType());
            // The previous tab is reset to black before the new one turns green, so only one title
            // is highlighted at a time.
            TabLayout.Tab tabLast = tabLayout.getTabAt(lastSelectIndex);
            ((TextView) ((RelativeLayout) tabLast.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab.getCustomView() != null) {
                TextView tv = (TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0);
                tv.setTextColor(getResources().getColor(R.color.jalvero_green_line));
                // The index is recorded only when the new tab has a custom view to colour.
                lastSelectIndex = position;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_concern_click) {
            ImportantConcernListFragment importantConcernListFragment = new ImportantConcernListFragment();
            mActivity.changeFragment(importantConcernListFragment);
        }
    }
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * This field shadows the fragment's list of the same name. setViews stores the fragment's
         * list itself, so both names refer to one list.
         */
        private List<? extends View> mViews = new ArrayList<>();

        public void setViews(List<? extends View> mViews) {
            this.mViews = mViews;
        }

        /**
         * Pages are kept in the list, so a removed view is re-added as-is when instantiateItem
         * runs for that position again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        /**
         * The view itself is returned as the page key, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        /**
         * No titles come from the adapter; the tab text is set in the custom views from getTabView
         * instead.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * A color of 0 means black. A num of 0 leaves the count text at its layout default.
         * Positions 1 and 3 always hide the count view.
         */
        public RelativeLayout getTabView(int position, int num, int color) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.adapter_tab_item, null);
            TextView tv = view.findViewById(R.id.tv_content);
            tv.setText(listOT.get(position).getName());
            if (color != 0) {
                tv.setTextColor(getResources().getColor(color));
            } else {
                tv.setTextColor(getResources().getColor(R.color.black));
            }
            TextView tv_num = view.findViewById(R.id.tv_right);
            if (num != 0) {
                tv_num.setText("" + num);
            }
            if (position == 1 || position == 3) {
                tv_num.setVisibility(View.GONE);
            }

            return view;
        }
    }
    /**
     * Rebuilds all pages and tabs from the given models; page i is created for list element i, and
     * only page 0 fetches data here.
     */
    private void setOrderType(List<TabModel> list) {
        mViews.clear();
        if (mViews.size() == 0) {
            String[] titles = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                titles[i] = list.get(i).getName();

                ImportantView importantListView = new ImportantView(mActivity);
                mViews.add(importantListView);
                if (i == 0) {
                    importantListView.getData(list.get(i).getType());
                }
            }
            // The views must be set before setAdapter so getCount is correct. setupWithViewPager
            // then creates one tab per page, and these tabs are replaced with custom views below.
            pagerAdapter.setViews(mViews);
            mViewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(mViewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // Tab 0 is built with jalvero_time_gray, but the lines below immediately set tab 0
                // green and every other tab black.
                tab.setCustomView(pagerAdapter.getTabView(i, 0, i == 0 ? R.color.jalvero_time_gray : 0));
                if (i == 0) {
                    // Relies on the title TextView being the first child of the inflated tab
                    // layout; onPageSelected reads it the same way.
                    TextView tv = (TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0);
                    tv.setTextColor(getResources().getColor(R.color.jalvero_green_line));
                } else {
                    TextView tv = (TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0);
                    tv.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }
    }
}
