/*
 * Shows HR process lists in a ViewPager, with one page and one custom-view tab for each entry that
 * tabType selects: to-do, history, or both. initData builds the TabModel list and passes it to
 * setOrderType. setOrderType creates an HRProcessListView for each tab, hands the shared mViews
 * list to the adapter, and links the TabLayout to the pager. When the page changes, onPageSelected
 * moves the highlight between tab views. Each list view reports its to-do count through onNotice,
 * which updates the badge on the first tab. tabType is read only when initData builds the tabs, so
 * setKey changes the tabs only if it is called before that.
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
import com.jalvero.mobileapproval.view.HRProcessListView;

import java.util.ArrayList;
import java.util.List;

public class HRProcessFragment extends BaseFragment implements
		 View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private MyPagerAdapter pagerAdapter;
	/**
	 * The adapter keeps a reference to this same list through setViews, so clearing or filling it
	 * here also changes what the pager shows.
	 */
	private List<View> mViews = new ArrayList<View>();
	private TabLayout tabLayout;
	/**
	 * The tab at index i, the page at index i and the list view at index i all describe the same
	 * TabModel.
	 */
	private List<TabModel> listOT = new ArrayList<TabModel>();
	private OnCheck onCheck;
	private int tabType = 0; // 0代表待办和历史记录；1代表只有待办 ； 2代表只有历史记录
	/**
	 * Starts at 0 because setOrderType highlights tab 0 when it creates the tabs.
	 */
	private int lastSelectIndex = 0;
	/**
	 * Flipped by each click on iv_right and passed to onCheck.
	 */
	private boolean check = false;
	private OnBack onBack;
	private String key = "";
	
	public void setOnCheck(OnCheck oc){
		onCheck = oc;
	}
	public void setOnBack(OnBack ob){
		onBack = ob;
	}
	public interface OnCheck {
		void onCheck(boolean check);
	}

	public interface OnBack {
		void back(boolean back);
	}
	private String defId = "";
	private String hrId = "";
	@Override
	protected int initLayoutResources() {
		return R.layout.fragment_hr_process;
	}

	@Override
	protected void initView(View v) {
		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		pagerAdapter = new MyPagerAdapter();
		mViewPager.addOnPageChangeListener(this);
		tabLayout = (TabLayout) v.findViewById(R.id.tabs_container);
		tabLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// These codes are passed to each list view through setType.
		String[] typs = new String[] { "hrtodo", "hrhistory" };
		
			TabModel todoTab = new TabModel();
			todoTab.setName(mActivity.getString(R.string.workbench_waithandling));
			todoTab.setState("1");
			todoTab.setCode(typs[0]);
			todoTab.setIndex(0);
			TabModel historyTab = new TabModel();
			historyTab.setName(mActivity.getString(R.string.workbench_over));
			historyTab.setState("2");
			historyTab.setCode(typs[1]);
			historyTab.setIndex(1);
			// Clearing first stops repeated calls from adding duplicate tabs. For example, tabType
			// 2 gives a single page whose TabModel still has index 1.
			listOT.clear();
			if(tabType==0){
			listOT.add(todoTab);
			listOT.add(historyTab);}
			else if(tabType==1){
			listOT.add(todoTab);}
			else if(tabType==2){
			listOT.add(historyTab);}
			
		// listOT is never null here. It is empty only when tabType is not 0, 1 or 2; then no pages
		// are built and no adapter is set.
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
			 initTitle();
	}
	
	@Override
	protected void setBack(TextView tvBack) {
		 
			if (tvBack != null)
				tvBack.setVisibility(View.VISIBLE);
		 
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Tells the listener, with the value true, when this fragment's view is destroyed.
		if (onBack != null)
			onBack.back(true);
	}

	@Override
	public void onPageSelected(int position) {
		// Acts only when position is a valid index in both the page list and the tab list.
		if (mViews != null && mViews.size() > position && listOT != null
				&& listOT.size() > position) {
			// Removes the highlight from the previous tab: child 0 (the name) turns white and
			// child 2 is hidden. This relies on the child order inflated in getTabView.
			TabLayout.Tab tabLast = tabLayout.getTabAt(lastSelectIndex);
			 
				((TextView) ((RelativeLayout) tabLast
						.getCustomView()).getChildAt(0))
						.setTextColor(getResources().getColor(R.color.white));
				((RelativeLayout) tabLast.getCustomView())
						.getChildAt(2).setVisibility(View.INVISIBLE);
			 
			TabLayout.Tab tab = tabLayout.getTabAt(position);
			if (tab.getCustomView() != null) {
				 
					((TextView) ((RelativeLayout) tab.getCustomView())
							.getChildAt(0)).setTextColor(getResources()
							.getColor(R.color.jalvero_green_dark));
					((RelativeLayout) tab.getCustomView()).getChildAt(2)
							.setVisibility(View.VISIBLE);
				 

				// lastSelectIndex moves only when the new tab has a custom view; otherwise the old
				// index is reset again next time.
				lastSelectIndex = position;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View view) {
		// Only the iv_right view toggles the check state.
		if (view == iv_right) {
			check = !check;
			if (onCheck != null)
				onCheck.onCheck(check);
		}
	}

	/**
	 * Serves views that are built in advance: instantiateItem adds the stored view itself, and
	 * isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private String[] CONTENT;
		private List<? extends View> mViews = new ArrayList<View>();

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
			return null;
		}

		/**
		 * Inflates a tab view showing the tab's name. A nonzero color resource colors the text and
		 * shows view_point. A nonzero num fills tv_right, but tv_right is hidden at positions 1
		 * and 3. For example, getTabView(0, 0, green) gives a green tab with an empty count, and
		 * position 1 gets no count at all.
		 */
		public RelativeLayout getTabView(int position, int num, int color) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(
					mActivity).inflate(R.layout.adapter_tab_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_content);
			View view_point = view.findViewById(R.id.view_point);
			tv.setText(listOT.get(position).getName());

			if (color != 0) {
				tv.setTextColor(getResources().getColor(color));
				view_point.setVisibility(View.VISIBLE);
			}

			TextView tv_num = (TextView) view.findViewById(R.id.tv_right);
			if (num != 0)
				tv_num.setText(num + "");
			if (position == 1 || position == 3) {
				tv_num.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * Stores the values that later setType calls use and updates the title right away.
	 */
	public void setKey(String mkey,int type,String hrid,String defId){
		key = mkey;
		tabType = type;
		this.hrId = hrid;
		this.defId=defId;
		initTitle();
	}
	/**
	 * Builds the title as key followed by the to-do string, or uses the history title when tabType
	 * is 2. Nothing happens while tv_title is null.
	 */
	public void initTitle(){
		if (tv_title != null){
			String title = key +mActivity.getString(R.string.ehr_todo);
			if(tabType==2)
				title = mActivity.getString(R.string.ehr_title_history );
			tv_title.setText(title);
		}
	
	}
	
	private void setOrderType(final List<TabModel> list) {
		// Because the list is cleared first, the block below always runs and rebuilds every page.
		mViews.clear();
		if (mViews.size() == 0) {

			String[] titles = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				titles[i] = list.get(i).getName();
				HRProcessListView listView = new HRProcessListView(
						mActivity, this);
				// Only an mtype of 0 changes the display. It sets the count on child 1 of tab 0,
				// shows "99" for any count above 99 (so 150 shows as 99), and hides the count when
				// it is 0.
				listView.setOnSuccess(new HRProcessListView.OnSuccess(){

					@Override
					public void onNotice(int taskNum, int noticeNum, int mtype) {
						TabLayout.Tab tabTask = tabLayout.getTabAt(0);
						if (mtype == 0) {
							((TextView) ((RelativeLayout) tabTask
									.getCustomView()).getChildAt(1))
									.setText(taskNum>99 ? "99"
											: taskNum + "");
							((TextView) ((RelativeLayout) tabTask
									.getCustomView()).getChildAt(1))
									.setVisibility(taskNum == 0 ? View.GONE : View.VISIBLE);
						}
					}});
				// listOT.get(i) is the same object as list.get(i), because this method is called
				// with listOT.
				listView.setType(list.get(i).getCode(),listOT.get(i),defId,hrId,key);
			 
				mViews.add(listView);
			}

			pagerAdapter.setTitles(titles);
			pagerAdapter.setViews(mViews);
			mViewPager.setAdapter(pagerAdapter);

			// setupWithViewPager creates one tab per page, and the loop then replaces each tab's
			// view. Only tab 0 is given the highlight color, which matches lastSelectIndex
			// starting at 0.
			tabLayout.setupWithViewPager(mViewPager);
			for (int i = 0; i < tabLayout.getTabCount(); i++) {
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				tab.setCustomView(pagerAdapter
						.getTabView(
								i,
								0,
								(i == 0 ? R.color.jalvero_green_dark : 0)));
			}
		}
	}
}
