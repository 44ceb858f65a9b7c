/*
 * Shows a tabbed pager of process lists. setTabData chooses which tabs appear: to-do and done,
 * notice and notice history, or all four. initData builds the matching TabModel list, and
 * setOrderType creates one BPMProcessListView per tab and binds it to the ViewPager and TabLayout.
 * Only the first page gets its type at creation, and the others get theirs in onPageSelected. Each
 * list view reports counts through OnSuccess to update the tab badges, and the selected tab's
 * title turns green while the previous one returns to black.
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
import com.jalvero.mobileapproval.view.BPMProcessListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台--待办
 */
public class BPMProcessFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Being static, this value is shared by every instance and can be read from other classes.
     */
    public static String preview = "";   //是否走预览
    /**
     * Holds one page view per entry of listOT, in the same order; onPageSelected depends on
     * matching indices in both lists.
     */
    private List<View> mViews = new ArrayList<>();
    private MyPagerAdapter pagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    private List<TabModel> listOT = new ArrayList<>();   //流程的标签
    /**
     * Must be set through setTabData before the view is created, because initData reads it only
     * when onCreateView first inflates the layout.
     */
    private int tabType = 0;               //0 全部，1 待办， 2通知

    private OnRefreshData onRefreshData;

    /**
     * Index of the tab whose title is currently green, so the next selection can turn it back to
     * black.
     */
    private int lastSelectIndex = 0;

    public void setOnRefreshData(OnRefreshData ofd) {
        onRefreshData = ofd;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fires each time the view is destroyed, which lets the caller refresh its own data.
        if (onRefreshData != null) {
            onRefreshData.onRefresh();
        }

    }

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_bpm_process;
    }

    @Override
    protected void initView(View v) {
        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        pagerAdapter = new MyPagerAdapter();
        mViewPager.addOnPageChangeListener(this);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs_container);
    }

    @Override
    protected void initData() {
        iv_right.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        // Each code tells its list view what to load; the state values are 1 for to-do, 2 for done
        // and 9 for both notice tabs.
        String[] typs = new String[]{"todoList", "HisList", "unreadNotice", "NoticeList"};
        TabModel todoTab = new TabModel();  //待办
        todoTab.setName(mActivity.getString(R.string.workbench_waithandling));
        todoTab.setState("1");
        todoTab.setCode(typs[0]);
        todoTab.setIndex(0);
        TabModel doneTab = new TabModel();  //已办
        doneTab.setName(mActivity.getString(R.string.workbench_over));
        doneTab.setCode(typs[1]);
        doneTab.setState("2");
        doneTab.setIndex(1);
        TabModel noticeTab = new TabModel();  //通知
        noticeTab.setName(mActivity.getString(R.string.workbench_notice));
        noticeTab.setCode(typs[2]);
        noticeTab.setState("9");
        noticeTab.setIndex(2);
        TabModel noticeHistoryTab = new TabModel(); //通知 历史记录
        noticeHistoryTab.setName(mActivity.getString(R.string.workbench_notice_history));
        noticeHistoryTab.setCode(typs[3]);
        noticeHistoryTab.setState("9");
        noticeHistoryTab.setIndex(3);
        //是流程
        listOT.clear();
        // tabType 0 gives four tabs in the order to-do, done, notice, notice history; 1 keeps the
        // first two; 2 keeps only the two notice tabs, so the notice tab is then at index 0.
        if (tabType == 0 || tabType == 1) {  //1 待办， 2通知
            listOT.add(todoTab);
            listOT.add(doneTab);
        }
        //通知
        if (tabType == 0 || tabType == 2) {
            listOT.add(noticeTab);
            listOT.add(noticeHistoryTab);
        }
        // BaseFragment calls setTitle before initData, so this line replaces the title setTitle
        // just wrote; it differs only for tabType 2.
        tv_title.setText(tabType == 2 ? mActivity.getString(R.string.twf_notice) : mActivity.getString(R.string.bpm_approval));
        // A tabType outside 0 to 2 adds no tabs, so the view list is only cleared and no adapter
        // is set.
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
    protected void setTitle(TextView tv_title) {
        if (tv_title != null) {
            tv_title.setText(mActivity.getString(R.string.bpm_approval));
        }
    }

    @Override
    protected void setBack(TextView tv_back) {
        if (tv_back != null) {
            tv_back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
            // The bounds check skips a selection with no matching view or tab model. setType runs
            // on every selection, revisits included, so a page receives its type again each time
            // it is shown.
            if (mViews != null && mViews.size() > position && listOT != null && listOT.size() > position) {
                ((BPMProcessListView) mViews.get(position)).setType(listOT.get(position).getCode(), listOT.get(position));
                // Resets the previously highlighted tab first; child 0 of each custom view is used
                // as the title text and child 1 as the count badge.
                TabLayout.Tab tab = tabLayout.getTabAt(lastSelectIndex);
                ((TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                tab = tabLayout.getTabAt(position);
                if (tab.getCustomView() != null) {
                    ((TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.jalvero_green_line));
                    // lastSelectIndex moves only when the new tab has a custom view; otherwise the
                    // next reset still targets the old tab.
                    lastSelectIndex = position;
                }
            }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onClick(final View v) {
        if (v == iv_right) {   //跳转到设置界面
            mActivity.changeFragment(new SettingFragment());
        }

    }

    //   * 设置在显示界面前 传递过来的标签类型  全部：0  待办：1  通知：2
    public void setTabData(int type) {
        // 0 shows all tabs, 1 only to-do and done, 2 only the notice tabs; initData reads the
        // value.
        tabType = type;
    }

    /**
     * Pages are prebuilt views that are added to and removed from the container as the pager asks;
     * each page object is the view itself, which isViewFromObject compares by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private String CONTENT[];

        /**
         * After setViews this is the fragment's own mViews list, so getCount follows that list's
         * size.
         */
        private List<? extends View> mViews = new ArrayList<>();

        public void setTitles(String[] titles) {
            CONTENT = titles;
        }

        public void setViews(List<? extends View> views) {
            mViews = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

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

        @Override
        public CharSequence getPageTitle(int position) {
            // Null leaves the default tab labels blank; setOrderType replaces every tab with a
            // custom view that carries the name.
            return null;
        }

        /**
         * A num of 0 leaves the badge text as inflated, and a color of 0 means black. Positions 1
         * and 3 are the done or notice-history tab for every tabType, and their badge is hidden.
         */
        public RelativeLayout getTabView(int position, int num, int color) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.adapter_tab_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_content);
            tv.setText(listOT.get(position).getName());
            if (color != 0) {
                tv.setTextColor(getResources().getColor(color));
            } else {
                tv.setTextColor(getResources().getColor(R.color.black));
            }
            TextView tv_num = (TextView) view.findViewById(R.id.tv_right);
            if (num != 0) {
                tv_num.setText(num + "");
            }
            if (position == 1 || position==3) {
                tv_num.setVisibility(View.GONE);
            }
            return view;
        }
    }


    /**
     * Rebuilds every page: clearing mViews first means the size check always passes. One list view
     * is created per tab and only the first gets its type right away. After setupWithViewPager,
     * each tab's default label is replaced by a custom view.
     */
    private void setOrderType(List<TabModel> list) {
        mViews.clear();
        if (mViews.size() == 0) {
            String[] titles = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                titles[i] = list.get(i).getName();
                BPMProcessListView listView = new BPMProcessListView(mActivity);

                listView.setOnSuccess(new BPMProcessListView.OnSuccess() {
                    @Override
                    public void onNotice(int taskNum, int noticeNum, int index) {
                        // Counts above 99 display as 99 and a count of 0 hides the badge, so 150
                        // pending items show "99". A report with index 0 updates the first tab's
                        // badge, and index 0 or 2 updates the notice badge when that tab exists.
                        TabLayout.Tab tab1 = tabLayout.getTabAt(0);
                        // the notice tab is first when only the notice tabs are shown, absent without them
                        TabLayout.Tab tab2 = tabLayout.getTabAt(tabType == 2 ? 0 : 2);
                        //待办
                        if (index == 0) {
                            ((TextView) ((RelativeLayout) tab1.getCustomView()).getChildAt(1)).setText(taskNum > 99 ? "99" : taskNum + "");
                            ((TextView) ((RelativeLayout) tab1.getCustomView()).getChildAt(1)).setVisibility(taskNum == 0 ? View.GONE : View.VISIBLE);
                        }
                        //通知未读
                        if ((index == 0 || index == 2) && tab2 != null) {
                            ((TextView) ((RelativeLayout) tab2.getCustomView()).getChildAt(1)).setText(noticeNum > 99 ? "99" : noticeNum + "");
                            ((TextView) ((RelativeLayout) tab2.getCustomView()).getChildAt(1)).setVisibility(noticeNum == 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                });
                if (i == 0) { //第一个视图初始化
                    // The code comes from list and the model from listOT; both are the same list
                    // when called from initData.
                    listView.setType(list.get(i).getCode(), listOT.get(i));
                }
                mViews.add(listView);
            }
            pagerAdapter.setTitles(titles);
            pagerAdapter.setViews(mViews);
            mViewPager.setAdapter(pagerAdapter);
            // setupWithViewPager recreates the tabs from the adapter, so the custom views below
            // have to be set after it.
            tabLayout.setupWithViewPager(mViewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // Tab 0 is built with gray text but recolored green just below, so it starts
                // highlighted, matching lastSelectIndex 0.
                tab.setCustomView(pagerAdapter.getTabView(i, 0, i == 0 ? R.color.jalvero_time_gray : 0));
                if (i == 0) {
                    ((TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.jalvero_green_line));
                } else {
                    ((TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
            }
        }
    }


    /**
     * Set through setOnRefreshData by the caller, which is told when this fragment's view is
     * destroyed.
     */
    public interface OnRefreshData {
        void onRefresh();
    }



}
