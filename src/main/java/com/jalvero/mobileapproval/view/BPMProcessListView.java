/*
 * A LinearLayout that shows a searchable, paged list of BPM workbench items loaded from the
 * server. It supports swipe-to-refresh, a refresh button and scroll-triggered paging of 50 rows,
 * and opens a row's detail form in a WebViewFragment. Every request goes through getData, and its
 * result comes back to the one callback built in initData. That callback merges or replaces rows
 * in listData, which the adapter reads directly, and then updates the footer and the empty view.
 * The constructor runs initViews before initData; setType supplies tabModel, which onSuccess and
 * getView read.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.fragment.BPMProcessFragment;
import com.jalvero.mobileapproval.fragment.WebViewFragment;
import com.jalvero.mobileapproval.http.BPMWorkbenchProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.model.BPMWorkbenchModel;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.TabModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class BPMProcessListView extends LinearLayout implements GTConstants, AbsListView.OnScrollListener,
		OnDismissCallback, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Filled by casting the constructor's context, so this view can only be built with a
	 * MainActivity context; any other context throws ClassCastException.
	 */
	private MainActivity mActivity;
	private UtilsSP spUtils;

	private SearchView searchview;
	private ListView listview;
	private TextView btn_refresh;
	private SwipeRefreshLayout mSwipeLayout;
	private LinearLayout ll_null;
	private View include_batch;
	private CheckBox checkbox;

	private MyAdapter adapter;
	private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;

	/**
	 * A response that fills whole pages (size equals (pageIndex + 1) * pageSize) is the only
	 * signal that more rows may exist.
	 */
	private int pageSize = 50; 
	/**
	 * Sent as the request's boxName field.
	 */
	private String type = "1";
	/**
	 * Set in the callback's onStart and cleared on success or failure, so scroll paging cannot
	 * start a second request while one is outstanding.
	 */
	private boolean isBusy = false;
	/**
	 * When true, the next successful response replaces listData instead of appending to it.
	 */
	private boolean isRefresh = false;
	/**
	 * The same instance is handed to MyAdapter and is never reassigned, so clearing or adding rows
	 * here is what the list shows after notifyDataSetChanged.
	 */
	private List<BPMWorkbenchModel> listData = new ArrayList<BPMWorkbenchModel>();
	private TabModel tabModel;
	private int pageIndex = 0;
	private BPMWorkbenchProtocol pro;
	private IResponseCallback<DataSourceModel<List<BPMWorkbenchModel>>> callback;
	private int unReaderColor;
	private int readerEdColor;

	/**
	 * Search text, updated on every keystroke but sent only when a request is made.
	 */
	private String key = "";
	private TextView mTv;
	/**
	 * Raised before the header checkbox is set from a row tap, so checkedListener skips applying
	 * that change to every row.
	 */
	public boolean mIsFromItem = false;

	public BPMProcessListView(Context context) {
		super(context);
		mActivity = (MainActivity) context;
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_processlist, this);
		spUtils = new UtilsSP(context);
		initViews(view);
		initData();
	}

	/**
	 * onNotice receives the task and notice counts from a response, and is called only for tab
	 * indexes 0 and 2.
	 */
	public interface OnSuccess {
		public void onNotice(int task, int notice, int index);
	}

	private OnSuccess onSuccess;

	public void setOnSuccess(OnSuccess onSuccess) {
		this.onSuccess = onSuccess;
	}

	/**
	 * Switching box restarts at the first page and replaces the current rows once the response
	 * arrives.
	 */
	public void setType(String type, TabModel tabModel) {
		isRefresh = true;
		pageIndex = 0;
		this.type = type;
		this.tabModel = tabModel;
		getData(type, key);
	}

	/**
	 * ListView keeps one scroll listener, so this replaces the one set in initViews and
	 * onScrollStateChanged stops being called.
	 */
	public void setViewOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		listview.setOnScrollListener(onScrollListener);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example with pageSize 50: at pageIndex 0 with 50 rows, page 1 is requested (start 51);
		// with 37 rows the last page was short, so nothing is requested.
		if (!isBusy && (listview.getLastVisiblePosition() == listview.getCount() - 1)) {
			if (listData.size() == (pageIndex + 1) * pageSize) {
				pageIndex += 1;
				getData(type, key);
			}
		}
	}

	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {

	}

	@Override
	public void onRefresh() {
		// The key is cleared so the whole box reloads, but the text shown in the search view is
		// left as it is.
		key = "";
		refreshData();
	}

	private void initViews(View view) {
		// Title colours for unread and read rows, chosen per row in getView.
		unReaderColor = mActivity.getResources().getColor(R.color.jalvero_item_unread_green);
		readerEdColor = mActivity.getResources().getColor(R.color.jalvero_itme_title_black);

		searchview = (SearchView) view.findViewById(R.id.searchview);

		listview = (ListView) view.findViewById(R.id.listview);
		btn_refresh = (TextView) view.findViewById(R.id.btn_refresh);
		btn_refresh.setText(mActivity.getString(R.string.refresh_data));
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color,
				R.color.jalvero_official_green, R.color.jalvero_green_dark);
		listview.setOnScrollListener(this);
		ll_null = (LinearLayout) view.findViewById(R.id.ll_null);
		include_batch = view.findViewById(R.id.include_batch);
		// The batch bar and the select-all checkbox start hidden; getView also hides each row's
		// checkbox.
		include_batch.setVisibility(View.GONE);
		checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		checkbox.setVisibility(View.GONE);

		// The footer view is built here and then only added or removed by onSuccess.
		initMFooterTV();
		initSearchTv();
		initAdapter();
		searchview.setOnQueryTextListener(queryListener);
		btn_refresh.setOnClickListener(onClickListener);
		checkbox.setOnCheckedChangeListener(checkedListener);
	}

	private void initAdapter() {
		// A row tap reports whether every row is now checked; the header checkbox is then set to
		// match.
		adapter = new MyAdapter(listData, new AllCheckListener() {
			@Override
			public void onCheckedChanged(boolean b) {
				mIsFromItem = true;
				checkbox.setChecked(b);
			}
		});
		/** 列表项自底部滑入的动画效果 */
		swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		// The animation adapter needs the list it wraps to run the bottom-in animation.
		swingBottomInAnimationAdapter.setAbsListView(listview);
		listview.setAdapter(swingBottomInAnimationAdapter);
	}

	public void initData() {

		pro = new BPMWorkbenchProtocol(mActivity);

		// This one callback serves every request and reads pageIndex and isRefresh when the
		// response arrives, not when the request was sent.
		callback = new IResponseCallback<DataSourceModel<List<BPMWorkbenchModel>>>() {

			@Override
			public void onSuccess(DataSourceModel<List<BPMWorkbenchModel>> response) {
				mSwipeLayout.setRefreshing(false);
				isBusy = false;
				if (isRefresh) {
					isRefresh = false;
					listData.clear();
				}
				// With isRefresh false, the rows are appended to those already shown, which is how
				// a new page is added.
				listData.addAll(response.temp);

				// Arguments are swapped, so the sort is descending by the ext6 string in plain
				// lexicographic order; a missing ext6 counts as empty and sorts last.
				Collections.sort(listData, new Comparator<BPMWorkbenchModel>() {
					@Override
					public int compare(BPMWorkbenchModel requestInfo1, BPMWorkbenchModel requestInfo2) {
						String second = requestInfo2.getExt6() == null ? "" : requestInfo2.getExt6();
						String first = requestInfo1.getExt6() == null ? "" : requestInfo1.getExt6();
						return second.compareTo(first);
					}
				});

				// The counts are only forwarded for tab indexes 0 and 2; other tabs ignore them.
				int taskNum = response.taskNum;
				int noticeNum = response.noticeNum;
				if (onSuccess != null) {
					if (tabModel.getIndex() == 0
							|| tabModel.getIndex() == 2) {
						onSuccess.onNotice(taskNum, noticeNum, tabModel.getIndex());
					}
				}

				adapter.notifyDataSetChanged();
				if (listData == null || listData.size() == 0) {
					ll_null.setVisibility(View.VISIBLE);
				} else {
					ll_null.setVisibility(View.GONE);
					// A short last page shows the "no more data" footer. Example: pageIndex 1 with
					// 87 rows gives 100 > 87, so the footer is shown; with exactly 100 rows it is
					// removed and scrolling may fetch page 2.
					if ((pageIndex + 1) * pageSize > listData.size()) {
						// The footer is removed before it is added, so repeated responses never
						// stack a second copy.
						listview.removeFooterView(mTv);
						listview.addFooterView(mTv);
					} else {
						listview.removeFooterView(mTv);
					}
				}
			}

			@Override
			public void onFailure(ErrorModel errorModel) {
				mSwipeLayout.setRefreshing(false);
				isBusy = false;
				isRefresh = false; // the rows shown stay, and the next page is added to them
				if (pageIndex > 0) { // the page that failed is asked for again on the next scroll
					pageIndex--;
				}
				ToastCustom.toastShow(mActivity, "" + errorModel.getRtnMsg(), Toast.LENGTH_SHORT);
				if (listData == null || listData.size() == 0) {
					ll_null.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onStart() {
				// The spinner is only turned on when no request is already running; isBusy is
				// raised after that check.
				if (!isBusy) {
					mSwipeLayout.setRefreshing(true);
				}
				isBusy = true;
			}
		};

	}

	/**
	 * Builds the JSON body from stored login name and sid, device id, box, search key and a
	 * 1-based row offset, then posts it to the work URL. Example: pageIndex 2 gives start 101. An
	 * exception from put is swallowed, so the partly built object is still sent.
	 */
	private void getData(String type, String key) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("AD", spUtils.getStringData("login_name"));
			jsonObject.put("token", spUtils.getStringData("sid"));
			jsonObject.put("DID", Utils.getDID(mActivity));
			jsonObject.put("boxName", type);
			jsonObject.put("start", (pageIndex * pageSize + 1) + "");
			jsonObject.put("groupName", "noGroup");
			jsonObject.put("key", key);
			jsonObject.put("client", "android");
			jsonObject.put("version", "2");
		} catch (Exception e) {
		}
		pro.getData(Request.Method.POST, mActivity.getWorkUrl(), jsonObject,
				callback);
	}

	/**
	 * Reloads the first page with the current key and replaces the list once the response arrives.
	 */
	private void refreshData() {
		isRefresh = true;
		pageIndex = 0;
		getData(type, key);
	}

	/**
	 * listD is the same list as listData, so getItem and getView can read listData directly.
	 */
	private class MyAdapter extends BaseAdapter {

		AllCheckListener allCheckListener;
		List<BPMWorkbenchModel> listD;

		public MyAdapter(List<BPMWorkbenchModel> list, AllCheckListener allCheckListener) {
			listD = list;
			this.allCheckListener = allCheckListener;
		}

		@Override
		public int getCount() {
			return listD == null ? 0 : listD.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are recycled: a new layout is inflated only when none is offered, and its
			// child views are cached in a ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.adapter_processlistview, null);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_node = (TextView) convertView.findViewById(R.id.tv_node);
				viewHolder.ll_point = (LinearLayout) convertView.findViewById(R.id.ll_point);
				viewHolder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
				viewHolder.cb_item = (CheckBox) convertView.findViewById(R.id.cb_item);
				viewHolder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
				viewHolder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final BPMWorkbenchModel data = listData.get(position);
			// Check state comes from the model on every bind, because a recycled row still carries
			// the last row's state.
			viewHolder.cb_item.setChecked(data.isCheck());
			viewHolder.cb_item.setVisibility(View.GONE);
			String title = data.getTitle();

			// With state "9" the raw title is shown. Otherwise a title like "(Manager)Leave
			// request" shows "Leave request" as the title and the approval-node label plus
			// "Manager" below it.
			if (tabModel.getState().equals("9")) {
				viewHolder.tv_title.setText("" + title);
				viewHolder.tv_node.setText("" + data.getProcessGroupId());
			} else {
				if (title != null && title.contains("(") && title.indexOf(")") > title.indexOf("(")) {
					viewHolder.tv_title.setText("" + title.substring(title.indexOf(")") + 1));
					viewHolder.tv_node.setVisibility(View.VISIBLE);
					viewHolder.tv_node.setText(mActivity.getString(R.string.approval_node)
							+ title.substring(title.indexOf("(") + 1, title.indexOf(")")));
				} else {
					viewHolder.tv_title.setText("" + title);
					viewHolder.tv_node.setText("" + data.getProcessGroupId());
				}
			}
			String time = data.getBeginTime();
			// Only values containing "-" and at least 16 characters long are shown, cut to their
			// first 16 characters; anything else shows empty.
			if (!TextUtils.isEmpty(time) && time.length() >= 16 && time.contains("-")) {
				viewHolder.tv_time.setText("" + time.substring(0, 16));
			} else {
				viewHolder.tv_time.setText("");
			}
			// A read state of "0" marks the row unread: green title and green dot.
			if ("0".equals(data.getReadState())) {
				viewHolder.tv_title.setTextColor(unReaderColor);
				viewHolder.ll_point.setBackgroundResource(R.drawable.bg_green_angle_small);
			} else {
				viewHolder.tv_title.setTextColor(readerEdColor);
				viewHolder.ll_point.setBackgroundResource(R.drawable.bg_gray_angle_small);
			}
			// Only an ext6 of exactly "1", "2" or "3" gets the selectable background; any other
			// value, or null, gets gray. initItemClick opens a detail page under the same rule.
			if (null != data.getExt6() && data.getExt6().matches("[123]")) {
				viewHolder.iv_right.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.bg_item_selector);
			} else {
				viewHolder.iv_right.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.color.gray);
			}
			final CheckBox cb = viewHolder.cb_item;
			// Tapping the left area flips the checkbox by hand; tapping the checkbox itself has
			// already flipped it, so that handler just reads the new state.
			viewHolder.ll_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = !cb.isChecked();
					cb.setChecked(checked);
					initCheck(checked, listD, position, allCheckListener);
				}
			});
			viewHolder.cb_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = cb.isChecked();
					initCheck(checked, listD, position, allCheckListener);
				}
			});
			// The model is attached to the tag on each bind, so a recycled row opens the item it
			// currently shows.
			viewHolder.rl_right.setTag(data);
			viewHolder.rl_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BPMWorkbenchModel d = (BPMWorkbenchModel) v.getTag();
					initItemClick(d);
				}
			});
			return convertView;
		}

	}

	private class ViewHolder {
		TextView tv_time, tv_title, tv_node;
		ImageView iv_right;
		LinearLayout ll_point, ll_left;
		CheckBox cb_item;
		RelativeLayout rl_right;
	}

	interface AllCheckListener {
		public void onCheckedChanged(boolean state);
	}

	/**
	 * A centred "no more data" text view, as wide as the device and 50dp tall, used as the list
	 * footer.
	 */
	private void initMFooterTV() {
		mTv = new TextView(mActivity);
		mTv.setWidth(Utils.deviceWidth);
		mTv.setHeight(UtilsDensity.dip2px(mActivity, 50));
		mTv.setTextColor(mActivity.getResources().getColor(R.color.jalvero_time_gray));
		mTv.setGravity(Gravity.CENTER);
		mTv.setText(mActivity.getString(R.string.no_more_data));
	}

	private void initSearchTv() {
		// The search view's inner text field is found by its platform resource name; if it is not
		// found, no styling is applied.
		int id = searchview.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		final TextView textView = (TextView) searchview.findViewById(id);

		if (textView != null) {
			textView.setBackgroundResource(R.drawable.transparent);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(15f);
			// The cast assumes the text field's parent lays it out with LinearLayout.LayoutParams.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView
					.getLayoutParams();
			layoutParams.height = UtilsDensity.dip2px(mActivity, 30f);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			textView.setLayoutParams(layoutParams);
			textView.setPaddingRelative(0, 0, 0, 0);
		}
	}

	private void initCheck(boolean checked, List<BPMWorkbenchModel> listD, int position,
			AllCheckListener allCheckListener) {

		UtilsLog.d("====", "==check==" + checked + "===" + position);

		// listD and listData are the same list, so both calls set the same model.
		listD.get(position).setCheck(checked);
		listData.get(position).setCheck(checked);
		// The scan stops at the first unchecked row, and the result sets the header checkbox
		// through the listener.
		boolean allChecked = true;
		for (BPMWorkbenchModel bpmModel : listData) {
			if (!bpmModel.isCheck()) {
				allChecked = false;
				break;
			}
		}
		allCheckListener.onCheckedChanged(allChecked);

	}

	private void initItemClick(BPMWorkbenchModel dataModel) {
		if (dataModel == null)
			return;
		// Items whose ext6 is not "1", "2" or "3" get a toast instead of a detail page.
		if (dataModel.getExt6() == null || !dataModel.getExt6().matches("[123]")) {
			ToastCustom
					.toastShow(mActivity, mActivity.getString(R.string.no_open_deatil), Toast.LENGTH_LONG);
			return;
		}

		// The detail URL appends the stored sid, a fixed command, the task id, open state and
		// process instance id to the activity's detail URL.
		String url = mActivity.getDetailUrl() + "sid=" + spUtils.getStringData("sid")
				+ "&cmd=CLIENT_BPM_FORM_MAIN_PAGE_OPEN" 
				+ "&taskInstId=" + dataModel.getId() + "&openState=" + dataModel.getState()
				+ "&processInstId=" + dataModel.getProcessInstId();

		WebViewFragment wf = new WebViewFragment();
		wf.setData(dataModel.getProcessGroupId(), url + "", false, tabModel.getIndex(),
				"BPM", BPMProcessFragment.preview);
		// When the web view asks for a refresh, this list reloads its first page; the type
		// argument is not used.
		wf.setViewRefresh(new WebViewFragment.ViewOnRefresh() {
			@Override
			public void onRefresh(int type) {
				refreshData();
			}
		});
		mActivity.changeFragment(wf);

	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == btn_refresh) {
				refreshData();
			}
		}
	};

	/**
	 * Checking or unchecking the header sets every row to the same state, unless mIsFromItem shows
	 * the change came from a row tap; then the flag is cleared and nothing else happens.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			if (mIsFromItem) {
				mIsFromItem = false;
				return;
			}

			for (BPMWorkbenchModel dataModel : listData) {
				dataModel.setCheck(isChecked);
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Typing only stores the key; submitting reloads the first page with it. Returning false
	 * leaves the SearchView's default handling in place.
	 */
	private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String s) {
			refreshData();
			return false;
		}

		@Override
		public boolean onQueryTextChange(String s) {
			key = s;
			return false;
		}
	};

}
