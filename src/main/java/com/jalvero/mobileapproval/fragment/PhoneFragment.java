/*
 * Turns each phone group stored in the local database into a ViewPager page with a custom tab.
 * initTab starts MyTask, which reads the groups off the main thread and adds a default group when
 * there are none. Its onPostExecute then rebuilds the pages, adapter and tabs through
 * setOrderType. Adding a group (right title button), renaming one (tab long press) and deleting
 * the selected one (left button and confirm popup) each write to db and then call initTab to
 * reload everything. onPageSelected keeps groupName, groupId and lastSelectIndex matched to the
 * visible page, and the delete prompt uses those fields.
 */
package com.jalvero.mobileapproval.fragment;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.view.DialogAddPhoneGroup;
import com.jalvero.mobileapproval.view.PWCustomMiddle;
import com.jalvero.mobileapproval.view.PhoneView;
import com.jalvero.mobileapproval.view.provinceselector.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话簿
 */
public class PhoneFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener {

    private MyPagerAdapter pagerAdapter;
    private List<View> mViews = new ArrayList<>();
    private ViewPager mViewPager;
    private TabLayout mTab;

    /**
     * Replaced on each reload; its indices line up with mViews and the tab positions.
     */
    private List<SortModel> listGroup = new ArrayList<>();

    private PWCustomMiddle pwMiddle;

    /**
     * Index of the tab last given the highlighted text colour; reset to 0 on each reload.
     */
    private int lastSelectIndex = 0;
    private String groupName = "";
    private String defaultGroup = "";
    /**
     * Id of the selected group, used when the delete popup is confirmed.
     */
    private String groupId;
    private Drawable drawableLeft;
    private Drawable drawableRight;
    /**
     * The load in progress, if any, so a newer initTab can cancel it.
     */
    private MyTask myTask;

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_bpm_process;
    }

    @Override
    protected void initView(View view) {
        defaultGroup = mActivity.getString(R.string.default_group);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new MyPagerAdapter();
        mViewPager.addOnPageChangeListener(this);
        mTab = (TabLayout) view.findViewById(R.id.tabs_container);

        drawableLeft = mActivity.getResources().getDrawable(R.drawable.icon_delete);
        drawableRight = mActivity.getResources().getDrawable(R.drawable.icon_add_group);

        // 这一步必须要做,否则不会显示.
        tv_back.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        tv_back.setText(null);// 删除键只显示图标，不显示标题栏的“返回”
        // The right title button shows the add icon on its right side.
        tv_right.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);

        // One popup serves every delete, and its listener reads groupId when it is confirmed, not
        // when it is opened.
        pwMiddle = new PWCustomMiddle(mActivity, mViewPager);
        pwMiddle.setSuccessClick(new PWCustomMiddle.OnSuccess() {
            @Override
            public void onClick(int which) {
                // Button 0 confirms: the group is removed, then all pages and tabs are rebuilt.
                if (which == 0) {
                    db.deletePhoneGroupById(groupId);
                    initTab();
                }
            }
        });
    }

    @Override
    protected void initData() {
        tv_right.setOnClickListener(this);
        tv_right.setVisibility(View.VISIBLE);
        listGroup.clear();
        initTab();
    }

    private void initTab() {
        // Cancelling an unfinished load stops its onPostExecute from running, so only the latest
        // load rebuilds the tabs; its database work may still finish.
        if (myTask != null && !myTask.isCancelled()) {
            myTask.cancel(true);
            myTask = null;
        }
        myTask = new MyTask();
        myTask.execute();
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.phone_title));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
        if (tvBack != null) {
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Ignores positions that are missing from either list, for example page 4 when a reload
        // produced only 3 groups.
        if (mViews.size() > position && listGroup != null && listGroup.size() > position) {
            ((PhoneView) mViews.get(position)).setType(listGroup.get(position).getGroupId());
            // The previous tab's text turns gray; the first child of its custom RelativeLayout is
            // treated as the title TextView.
            TabLayout.Tab tabLast = mTab.getTabAt(lastSelectIndex);
            ((TextView) ((RelativeLayout) tabLast.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.jalvero_time_gray));
            TabLayout.Tab tab = mTab.getTabAt(position);
            // lastSelectIndex moves only when the new tab has a custom view; otherwise the old
            // index is kept.
            if (tab.getCustomView() != null) {
                ((TextView) ((RelativeLayout) tab.getCustomView()).getChildAt(0)).setTextColor(getResources().getColor(R.color.jalvero_title_black));
                lastSelectIndex = position;
            }
            groupName = listGroup.get(position).getGroupName();
            groupId = listGroup.get(position).getGroupId();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        if (view == tv_right) {
            // Adding a group is offered only when the phone permission check passes; otherwise the
            // tap does nothing.
            if (Utils.checkPhonePermission(mActivity)) {
                DialogAddPhoneGroup dg = new DialogAddPhoneGroup(mActivity, true, "");
                dg.setSuccessClick(new DialogAddPhoneGroup.OnSuccess() {
                    @Override
                    public void onClick(int b, String text, boolean isNew, String groupId) {
                        // Button 0 with a non-empty name adds the group and reloads; an empty name
                        // changes nothing.
                        if (b == 0 && !TextUtils.isEmpty(text)) {
                            db.addPhoneGroup(text);
                            initTab();
                        }
                    }
                });
                dg.setView(new EditText(mActivity));
                dg.show();
            }

        } else if (view == tv_back) {
            // With no group at lastSelectIndex, for example an empty list, no delete prompt is
            // shown.
            if (listGroup.size() <= lastSelectIndex) {
                return;
            }
            // Appending "" makes a null groupName show as the text "null" in the prompt.
            String content = String.format(mActivity.getString(R.string.pw_delete_prompt), groupName + "");
            pwMiddle.setContent(mActivity.getString(R.string.ok), content);
            pwMiddle.showPopAwindow();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        return false;
    }

    /**
     * 设置滚动视图
     */
    private void setOrderType(List<SortModel> list) {
        // Pages are rebuilt from scratch so that page i always matches group i.
        mViews.clear();
        String[] titles = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            titles[i] = list.get(i).getGroupName();
            PhoneView phoneView = new PhoneView(mActivity, db, list.get(i).getGroupId(), list.get(i).getGroupName());
            // Only page 0 gets its type at build time because it is shown first; other pages get
            // it in onPageSelected.
            if (i == 0)
                phoneView.setType(list.get(i).getGroupId());
            mViews.add(phoneView);
        }
        pagerAdapter.setTitles(titles);
        pagerAdapter.setViews(mViews);
        // Setting the adapter again drops the old pages, and setupWithViewPager then makes one tab
        // per page, which are replaced with custom views below.
        mViewPager.setAdapter(pagerAdapter);
        mTab.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTab.getTabCount(); i++) {
            TabLayout.Tab tab = mTab.getTabAt(i);
            // Every tab starts in title black, tab 0 included because that same colour is passed,
            // so gray appears only after a selection change grays the previous tab.
            RelativeLayout rl = pagerAdapter.getTabView(i, 0, R.color.jalvero_title_black);
            // The tag holds the tab position, which both listeners read back through
            // Integer.valueOf on its string form.
            rl.setTag(i);
            rl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean canOpen = Utils.checkPhonePermission(mActivity);
                    int pos = Integer.valueOf(view.getTag().toString());
                    if (canOpen) {
                        // The dialog is opened for the existing group, with false marking it as
                        // not new.
                        DialogAddPhoneGroup dg = new DialogAddPhoneGroup(mActivity, false, listGroup.get(pos).getGroupId());
                        dg.setSuccessClick(new DialogAddPhoneGroup.OnSuccess() {
                            @Override
                            public void onClick(int b, String text, boolean isNew, String groupId) {
                                if (b == 0 && !TextUtils.isEmpty(text)) {
                                    // Renames using the group id returned by the dialog, then
                                    // reloads all tabs.
                                    db.updatePhoneGroup(groupId + "", text);
                                    initTab();
                                }
                            }
                        });
                        dg.setView(new EditText(mActivity));
                        dg.show();
                    }
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.valueOf(view.getTag().toString());
                    // Selecting the tab moves the pager, which then runs onPageSelected.
                    mTab.getTabAt(pos).select();
                }
            });
            tab.setCustomView(rl);
        }
    }


    /**
     * 滚动视图适配器
     */
    private class MyPagerAdapter extends PagerAdapter {


        /**
         * setViews stores the fragment's own mViews list, so clearing that list in onPostExecute
         * also changes what getCount reports until setOrderType refills it.
         */
        private List<? extends View> mViews = new ArrayList<>();
        private String[] CONTENT;

        public void setTitles(String[] titles) {
            CONTENT = titles;
        }

        public void setViews(List<? extends View> views) {
            mViews = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Guards against the list having shrunk or been cleared on reload before the pager
            // removes an old page.
            if (mViews.size() > position) {
                container.removeView(mViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page view itself, so identity is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        public RelativeLayout getTabView(int position, int num, int color) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.adapter_tab_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_content);
            // Reads listGroup directly, so it must already hold the groups that the titles came
            // from; onPostExecute assigns it before setOrderType runs.
            tv.setText(listGroup.get(position).getGroupName());
            tv.setTextColor(getResources().getColor(R.color.jalvero_title_black));
            if (position == 0) {
                tv.setTextColor(getResources().getColor(color));
            }
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            // Adds 2dp of margin above and below, converted to pixels for this screen.
            rl.topMargin = UtilsDensity.dip2px(mActivity, 2);
            rl.bottomMargin = UtilsDensity.dip2px(mActivity, 2);
            tv.setLayoutParams(rl);
            // setTextSize with a plain float uses scaled pixels, so the text is 18sp.
            tv.setTextSize(18);
            return view;
        }
    }

    private class MyTask extends AsyncTask<String, String, List<SortModel>> {

        @Override
        protected List<SortModel> doInBackground(String... strings) {
            // Only the database is touched here; the lists the pager and the tabs read are replaced
            // on the main thread in onPostExecute.
            List<SortModel> list = db.searchAllPhoneGroup();
            // A null or empty result seeds the default group and queries again, so the list
            // normally has at least one group for onPostExecute to read at index 0.
            if (list == null || list.size() == 0) {
                db.addPhoneGroup(defaultGroup);
                list = db.searchAllPhoneGroup();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<SortModel> groups) {
            super.onPostExecute(groups);
            // Page 0 is shown after a rebuild, so its group becomes the current name, id and tab.
            listGroup = groups;
            groupName = groups.get(0).getGroupName();
            groupId = groups.get(0).getGroupId();
            lastSelectIndex = 0;
            // Cleared here and again in setOrderType before the new pages are added.
            mViews.clear();
            setOrderType(groups);
        }
    }
}
