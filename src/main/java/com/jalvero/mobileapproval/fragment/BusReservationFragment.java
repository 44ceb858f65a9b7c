/*
 * Shows a two-page screen of BusReservationView pages under a TabLayout, with one page per
 * TabModel in listOT. initData fills listOT and calls setOrderType, which builds the views,
 * attaches MyPagerAdapter and gives each tab a custom view. After that, onPageSelected pushes the
 * selected tab's index into its page through setType and moves the highlight colour from the
 * previous tab to the new one. Tapping the right-hand title text opens a BusListFragment through
 * the host activity. listOT, mViews and the tabs share positions, so entry i of each belongs to
 * the same page.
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
import com.jalvero.mobileapproval.view.BusReservationView;

import java.util.ArrayList;
import java.util.List;

public class BusReservationFragment  extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager mViewPager; //页卡内容
    private MyPagerAdapter pagerAdapter;
    private List<View> mViews = new ArrayList<>();
    private TabLayout tabLayout;
    /**
     * Tab models in page order. Position i here must match position i in mViews and tab i in
     * tabLayout, because onPageSelected indexes all three with the same position.
     */
    private List<TabModel> listOT = new ArrayList<>();
    /**
     * Tab whose text is currently green. It starts at 0 because setOrderType highlights tab 0, and
     * onPageSelected resets this tab to black before it highlights the new one.
     */
    private int lastSelectIndex = 0;

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_bus_reservation;
    }

    @Override
    protected void initView(View v) {

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        // The adapter is only created here. setOrderType attaches it, so initData must run after
        // initView.
        pagerAdapter = new MyPagerAdapter();
        mViewPager.addOnPageChangeListener(this);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs_container);
    }

    @Override
    protected void initData() {
        // iv_right, tv_right and tv_title are used but not declared here. The right icon is hidden
        // and the right text becomes the only click target that onClick reacts to.
        iv_right.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(mActivity.getString(R.string.bus_order));
        tv_right.setOnClickListener(this);

        TabModel cityTab = new TabModel();

        cityTab.setName(mActivity.getString(R.string.bus_city_inside));
        // The city tab is added first, so page 0 gets type 2 and page 1 (inter-city) gets type 1.
        cityTab.setIndex(2);

        TabModel interCityTab = new TabModel();
        interCityTab.setName(mActivity.getString(R.string.bus_city_inter));
        interCityTab.setIndex(1);
        listOT.clear();
        listOT.add(cityTab);
        listOT.add(interCityTab);
        tv_title.setText(mActivity.getString(R.string.bus_type_a));

        // listOT was just filled with two entries, so with the code as shown this branch always
        // runs.
        if (listOT != null && listOT.size() != 0) {
            mViews.clear();
            setOrderType(listOT);
        } else {
            mViews.clear();
        }
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.bpm_approval));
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

    @Override
    public void onPageSelected(int position) {
        // The bounds check keeps position valid for both lists. setType runs on every selection,
        // so page 1 receives its type only when it is first selected, while page 0 already got one
        // in setOrderType.
        if (mViews != null && mViews.size() > position && listOT != null && listOT.size() > position) {
            ((BusReservationView) mViews.get(position)).setType(listOT.get(position).getIndex());

            TabLayout.Tab tabLast = tabLayout.getTabAt(lastSelectIndex);
            ((TextView) ((RelativeLayout) tabLast.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab.getCustomView() != null) {
                ((TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.jalvero_green_line));
                // The index only advances when the new tab has a custom view, so the next reset
                // always targets a tab that was actually turned green.
                lastSelectIndex = position;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        if (view == tv_right) {
            changeToOrderFra();
        }
    }

    private void changeToOrderFra() {
        BusListFragment orderListFragment = new BusListFragment();
        orderListFragment.setData(3, "", "", "");
        mActivity.changeFragment(orderListFragment);
    }

    private void setOrderType(List<TabModel> list) {
        mViews.clear();

        // The list was cleared on the line above, so this test is always true and the views are
        // rebuilt on every call.
        if (mViews.size() == 0) {
            String[] titles = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                titles[i] = list.get(i).getName();

                BusReservationView reservationView = new BusReservationView(mActivity);
                // Only the first page gets its type immediately; the other pages wait for
                // onPageSelected.
                if (i == 0) {
                    reservationView.setType(list.get(i).getIndex());
                }
                mViews.add(reservationView);
            }
            pagerAdapter.setTitles(titles);
            pagerAdapter.setViews(mViews);
            mViewPager.setAdapter(pagerAdapter);
            // setupWithViewPager creates one tab per adapter page. getPageTitle returns null, so
            // the visible label comes from the custom view set below.
            tabLayout.setupWithViewPager(mViewPager);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // getTabView colours tab 0 black and the others gray, but the next lines override
                // this: all tabs turn black at size 18 (scaled pixels by default), and then tab 0
                // turns green.
                tab.setCustomView(pagerAdapter.getTabView(i, 0, i == 0 ? R.color.black : R.color.jalvero_time_gray));
                //修改字体大小
                TextView textView = (TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0);
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTextSize(18);
                if (i == 0) {
                    //设置字体颜色为绿色
                    ((TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.jalvero_green_line));
                }
            }
        }
    }

    private class MyPagerAdapter extends PagerAdapter {

        private String[] CONTENT;

        public void setTitles(String[] titles) {
            CONTENT = titles;
        }

        private List<? extends View> mViews = new ArrayList<>();

        public void setViews(List<? extends View> views) {
            // The fragment's own mViews list is passed here and assigned directly, so the adapter
            // and the fragment share one list object, and clearing it in the fragment empties the
            // adapter too.
            mViews = views;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Pages are pre-built views, not fragments. The view itself is returned as the page key,
         * which is why isViewFromObject compares by identity and destroyItem only detaches the
         * view so that it can be re-added later.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        public RelativeLayout getTabView(int position, int num, int color) {

            // The layout is inflated with no parent. The label comes from listOT, not from the
            // titles array, so listOT must have an entry for every position.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.adapter_tab_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_content);
            tv.setText(listOT.get(position).getName());
            // A colour of 0 falls back to black. When num is 0, the count view keeps whatever text
            // the layout gives it.
            if (color != 0) {
                tv.setTextColor(getResources().getColor(color));
            } else {
                tv.setTextColor(getResources().getColor(R.color.black));
            }
            TextView tv_num = (TextView) view.findViewById(R.id.tv_right);
            if (num != 0) {
                tv_num.setText("" + num);
            }

            // With the two tabs built here, only tab 1 has its count view hidden.
            if(position== 1  || position == 3){
                tv_num.setVisibility(View.GONE);
            }
            return view;
        }
    }

}
