/*
 * Shows a pull-down list of task groups, where each group header expands into a nested list of
 * task rows. getData posts the user's stored login name, token, device id and the requested type
 * to the activity's list URL. The shared callback toggles the busy flag and refresh spinner, then
 * refills ModelList in place, so the outer adapter, which holds the same list object, sees the new
 * groups on notifyDataSetChanged. Tapping a header builds a TaskAdapter over that group's tasks
 * and shows or hides the nested list, and tapping a task row opens its detail fragment.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.fragment.ImportantDetailFragment;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.http.ImportantProtocol;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.ImportantModel;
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

public class ImportantView extends LinearLayout implements GTConstants,
		AbsListView.OnScrollListener, OnDismissCallback,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Backing list shared by reference with ImportantListAdapter; it must be changed in place and
	 * never reassigned, or the adapter keeps showing the old list.
	 */
	private List<ImportantModel> ModelList = new ArrayList<ImportantModel>();

	private MainActivity mActivity;
	private LinearLayout ll_null;
	private ListView ImportantList;
	private ImportantProtocol importantProtocol;
	private ImportantListAdapter adapter;
	private IResponseCallback<DataSourceModel<List<ImportantModel>>> callback;
	private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
	private Drawable drawableDown;
	private Drawable drawableRight;
	/**
	 * The starting value is overwritten in the constructor with 80dp in pixels and passed to each
	 * progress ring's setData.
	 */
	private int widthSmall = 8;
	private int radius = 10;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView tv_nodata;
	private UtilsSP spUtils;
	/**
	 * Last type sent by getData; when it is "3" the outer adapter sorts each group's tasks by
	 * status while binding.
	 */
	private String mType = "";
	/**
	 * Set true by the callback's onStart and false again on success or failure.
	 */
	private boolean isBusy = false;

	/**
	 * Position of the group header tapped most recently.
	 */
	private int showItemIndex = 0;

	public ImportantView(Context context) {
		super(context);
		// The context must be a MainActivity or this cast throws ClassCastException; the activity
		// is needed later for its list URL and changeFragment.
		mActivity = (MainActivity) context;
		// Inflating with this as root attaches the layout's views directly under this
		// LinearLayout.
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.view_important, this);
		spUtils = new UtilsSP(context);
		// Converts dp to pixels for the screen density; at a density of 2.0, 80dp gives about 160
		// pixels for the ring width and the 40dp radius gives about 80.
		widthSmall = UtilsDensity.dip2px(mActivity, 80);
		radius = UtilsDensity.dip2px(mActivity, 40);
		// The views and adapter built by initViews must exist before any response from initData's
		// protocol reaches the callback.
		initViews(v);
		initData();
	}

	public ShowRoundView showRoundView;

	public interface ShowRoundView {
		void show();
	}

	public void setShowRoundView(ShowRoundView srv) {
		this.showRoundView = srv;
	}

	private void initViews(View v) {
		drawableDown = mActivity.getResources().getDrawable(
				R.drawable.arrow_down);
		drawableRight = mActivity.getResources().getDrawable(
				R.drawable.arrow_right);
		ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
		ImportantList = (ListView) v.findViewById(R.id.ImportantList);
		mSwipeLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);
		// Pull-to-refresh goes to onRefresh, which only stops the spinner.
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color,
				R.color.jalvero_item_swipe_green_end,
				R.color.jalvero_item_swipe_green_end);
		tv_nodata = (TextView) v.findViewById(R.id.tv_nodata);
		ImportantList.setOnScrollListener(this);
		initAdapter();
	}

	private void initAdapter() {
		adapter = new ImportantListAdapter(ModelList);
		swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				adapter);
		// The animation adapter needs the list view so it can animate rows as they scroll in.
		swingBottomInAnimationAdapter.setAbsListView(ImportantList);
		ImportantList.setAdapter(swingBottomInAnimationAdapter);
	}

	private void initData() {
		importantProtocol = new ImportantProtocol(mActivity);
		// One callback instance is reused for every getData request.
		callback = new IResponseCallback<DataSourceModel<List<ImportantModel>>>() {

			@Override
			public void onSuccess(
					DataSourceModel<List<ImportantModel>> listDataSourceModel) {
				isBusy = false;
				mSwipeLayout.setRefreshing(false);
				// Clear plus addAll keep the same list object the adapter reads, copying temp into
				// it.
				ModelList.clear();
				ModelList.addAll(listDataSourceModel.temp);
				// An empty result shows the no-data panel with the no_data text; otherwise the
				// panel is hidden.
				if (ModelList == null || ModelList.size() == 0) {
					ll_null.setVisibility(View.VISIBLE);
					tv_nodata.setText(mActivity.getString(R.string.no_data));
				} else {
					ll_null.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(ErrorModel errorModel) {
				isBusy = false;
				mSwipeLayout.setRefreshing(false);
				ToastCustom.toastShow(mActivity, "" + errorModel.getRtnMsg(),
						Toast.LENGTH_SHORT);
				// On failure the previous groups stay on screen, and the empty panel appears only
				// if nothing was loaded before.
				if (ModelList == null || ModelList.size() == 0) {
					ll_null.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onStart() {
				isBusy = true;
				mSwipeLayout.setRefreshing(true);
			}
		};
	}

	/**
	 * Posts a list request for the given type and remembers the type for sorting; results arrive
	 * through callback, which exists only after construction.
	 */
	public void getData(final String type) {
		mType = type;
		JSONObject jsonObject = new JSONObject();
		try {
			// Login name and token are read from stored preferences under login_name and sid,
			// alongside the device id.
			jsonObject.put("AD", spUtils.getStringData("login_name"));
			jsonObject.put("token", spUtils.getStringData("sid"));
			jsonObject.put("DID", Utils.getDID(mActivity));
			jsonObject.put("Type", type);
			jsonObject.put("Scope", "A");
		} catch (Exception e) {

		}
		importantProtocol.getData(Request.Method.POST, mActivity.getEMTLISTUrl(), jsonObject,
				callback);// callback则可能是成功，也可能是失败
	}

	/**
	 * Adapter for one group's nested task list; it is created afresh each time a header expands,
	 * and it looks up its colour resources once per instance.
	 */
	public class TaskAdapter extends BaseAdapter {

		List<ImportantModel.ListBean> pagingList = new ArrayList<ImportantModel.ListBean>();

		int colorRun;
		int colorDelay;

		int colorRunStart;
		int colorRunEnd;
		int colorRunDark;

		int colorDelayStart;
		int colorDelayEnd;
		int colorDelayDark;

		int colorCloseStart;
		int colorCloseEnd;
		int colorCloseDark;
		public ImportantModel model;

		public TaskAdapter(ImportantModel model) {
			this.model = model;
			// Keeps the model's own list object, so a sort done by the outer adapter shows up
			// here.
			pagingList = model.getList();
			colorRun = mActivity.getResources().getColor(R.color.task_run_text);
			colorDelay = mActivity.getResources().getColor(
					R.color.task_delay_text);

			colorRunStart = mActivity.getResources().getColor(
					R.color.task_run_start);
			colorRunEnd = mActivity.getResources().getColor(
					R.color.task_run_end);
			colorRunDark = mActivity.getResources().getColor(
					R.color.jalvero_gray_dark);

			colorDelayStart = mActivity.getResources().getColor(
					R.color.task_delay_start);
			colorDelayEnd = mActivity.getResources().getColor(
					R.color.task_delay_end);
			colorDelayDark = mActivity.getResources().getColor(
					R.color.jalvero_gray_dark);

			colorCloseStart = mActivity.getResources().getColor(
					R.color.task_close_start);
			colorCloseEnd = mActivity.getResources().getColor(
					R.color.task_close_end);
			colorCloseDark = mActivity.getResources().getColor(
					R.color.jalvero_gray_dark);

		}

		/**
		 * Swaps the task list without calling notifyDataSetChanged; if the list is already
		 * displayed, the caller must notify.
		 */
		public void setData(List<ImportantModel.ListBean> listD) {
			pagingList = listD;
		}

		public int getListSize() {
			return pagingList.size();
		}

		@Override
		public int getCount() {
			return pagingList.size();
		}

		@Override
		public Object getItem(int position) {
			return pagingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TaskViewHolder viewHolder = null;
			// Every call inflates a new row and holder, so visibility set for an earlier task
			// never carries into another row.
			if (true) {
				viewHolder = new TaskViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.item_task_list, null);
				viewHolder.taskItem = (LinearLayout) convertView
						.findViewById(R.id.taskItem);
				viewHolder.taskManager = (TextView) convertView
						.findViewById(R.id.taskManager);
				viewHolder.taskName = (TextView) convertView
						.findViewById(R.id.taskName);
				viewHolder.taskTitle = (TextView) convertView
						.findViewById(R.id.taskTitle);
				viewHolder.taskRank = (TextView) convertView
						.findViewById(R.id.taskRank);
				viewHolder.roundView = (ProcessViewRoundF) convertView
						.findViewById(R.id.roundView);
				viewHolder.task_run = (RelativeLayout) convertView
						.findViewById(R.id.task_run);
				viewHolder.task_process = (TextView) convertView
						.findViewById(R.id.task_process);
				viewHolder.task_close = convertView
						.findViewById(R.id.task_close);
				viewHolder.task_complete = (ImageView) convertView
						.findViewById(R.id.task_complete);
				viewHolder.task_percent = (TextView) convertView
						.findViewById(R.id.task_percent);
				viewHolder.task_status = (TextView) convertView
						.findViewById(R.id.task_status);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TaskViewHolder) convertView.getTag();
			}

			final ImportantModel.ListBean listBean = pagingList
					.get(position);
			// Status picks the ring colours and marker: "3" uses run colours and labels, "1" uses
			// delay colours, "4" shows the close marker with close colours, "5" shows only the
			// complete icon without setting up the ring, and any other status keeps the inflated
			// defaults.
			if ("3".equals(listBean.getTaskStatus())) {
				viewHolder.task_process.setText("" + listBean.getTaskProgress());
				viewHolder.task_run.setVisibility(View.VISIBLE);
				viewHolder.task_status.setText("正常中");
				viewHolder.task_close.setVisibility(View.INVISIBLE);
				viewHolder.task_complete.setVisibility(View.INVISIBLE);
				viewHolder.task_percent.setTextColor(colorRun);
				viewHolder.task_status.setTextColor(colorRun);
				viewHolder.task_process.setTextColor(colorRun);
				viewHolder.roundView.setColor(colorRunStart, colorRunEnd,
						colorRunEnd, colorRunDark);
				// The ring is drawn with radius and widthSmall, both converted to pixels in the
				// constructor, and with the task's progress.
				viewHolder.roundView.setData("测试", radius,
						listBean.getTaskProgress(), -90, 360, widthSmall, false);
			} else if ("5".equals(listBean.getTaskStatus())) {
				viewHolder.task_run.setVisibility(View.INVISIBLE);
				viewHolder.task_close.setVisibility(View.INVISIBLE);
				viewHolder.task_complete.setVisibility(View.VISIBLE);
			} else if ("1".equals(listBean.getTaskStatus())) {
				viewHolder.task_process.setText("" + listBean.getTaskProgress());
				viewHolder.task_run.setVisibility(View.VISIBLE);
				viewHolder.task_status.setText("延期中");
				viewHolder.task_close.setVisibility(View.INVISIBLE);
				viewHolder.task_complete.setVisibility(View.INVISIBLE);
				viewHolder.task_percent.setTextColor(colorDelay);
				viewHolder.task_status.setTextColor(colorDelay);
				viewHolder.task_process.setTextColor(colorDelay);
				viewHolder.roundView.setColor(colorDelayStart, colorDelayEnd,
						colorDelayEnd, colorDelayDark);
				viewHolder.roundView.setData("测试", radius,
						listBean.getTaskProgress(), -90, 360, widthSmall, false);
			} else if ("4".equals(listBean.getTaskStatus())) {
				viewHolder.task_process.setText("" + listBean.getTaskProgress());
				viewHolder.task_run.setVisibility(View.INVISIBLE);
				viewHolder.task_close.setVisibility(View.VISIBLE);
				viewHolder.task_complete.setVisibility(View.INVISIBLE);
				viewHolder.roundView.setColor(colorCloseStart, colorCloseEnd,
						colorCloseEnd, colorCloseDark);
				viewHolder.roundView.setData("测试", radius,
						listBean.getTaskProgress(), -90, 360, widthSmall, false);
			}

			if (null != listBean) {
				// Prefixing "" turns a null category into "null", so it falls to the last branch
				// instead of throwing; category "1" shows the number as title, the task name, the
				// manager line and the rank.
				if (("" + listBean.getTaskCatagory()).equals("1")) {
					viewHolder.taskTitle.setText("" + listBean.getTaskNumber());

					viewHolder.taskName.setText("" + listBean.getTaskName());
					viewHolder.taskManager.setText(getResources().getString(
							R.string.managerText)
							+ listBean.getTaskManagerName());

					viewHolder.taskRank.setText("" + listBean.getTaskRank());
				} else if (("" + listBean.getTaskCatagory()).equals("2")
						|| ("" + listBean.getTaskCatagory()).equals("4")) {
					// Categories "2" and "4" show the number as rank unless it is "/", the manager
					// as title, the description as name and the start date after the meeting-time
					// label.
					viewHolder.taskRank.setVisibility(View.VISIBLE);
					if ("/".equals(listBean.getTaskNumber())) {
						viewHolder.taskRank.setVisibility(View.GONE);
					}
					viewHolder.taskRank.setText("" + listBean.getTaskNumber());
					viewHolder.taskTitle
							.setText(getResources().getString(
									R.string.managerText)
									+ listBean.getTaskManagerName());
					viewHolder.taskName.setText("" + listBean.getTaskDesc());

					viewHolder.taskManager.setText(getResources().getString(
							R.string.meetingtime)
							+ listBean.getStartDate());
				} else {
					// Other categories hide the rank when the number is empty or "/", and show the
					// tracer's name in the bottom line.
					if (TextUtils.isEmpty(listBean.getTaskNumber())
							|| "/".equals(listBean.getTaskNumber())) {
						viewHolder.taskRank.setVisibility(View.GONE);
					}
					viewHolder.taskRank.setText("" + listBean.getTaskNumber());
					viewHolder.taskTitle
							.setText(getResources().getString(
									R.string.managerText)
									+ listBean.getTaskManagerName());
					viewHolder.taskName.setText("" + listBean.getTaskName());
					viewHolder.taskManager.setText(getResources().getString(
							R.string.tracerText)
							+ listBean.getTaskTracerName());
				}

				// The listener captures this row's bean, and a tap opens a new
				// ImportantDetailFragment for it through the activity.
				viewHolder.taskItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImportantDetailFragment importantDetailFragment = new ImportantDetailFragment();
						importantDetailFragment.setData(listBean);
						mActivity.changeFragment(importantDetailFragment);
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * listview内部条目的ViewHolder类
	 */
	public class TaskViewHolder {
		private LinearLayout taskItem;
		private TextView taskTitle;
		private TextView taskName;
		private TextView taskManager;
		private TextView taskRank;
		private String taskId;

		private ProcessViewRoundF roundView;
		private RelativeLayout task_run;
		private View task_close;
		private ImageView task_complete;
		private TextView task_percent;
		private TextView task_process;
		private TextView task_status;
	}

	/**
	 * Outer adapter with one row per group; it reads the list passed in by reference and counts a
	 * null list as zero rows.
	 */
	private class ImportantListAdapter extends BaseAdapter {
		List<ImportantModel> imporModelList = new ArrayList<ImportantModel>();

		public ImportantListAdapter(List<ImportantModel> importantModelList) {
			imporModelList = importantModelList;
			UtilsLog.d("====", "" + imporModelList.size());
		}

		@Override
		public int getCount() {
			return imporModelList == null ? 0 : imporModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return imporModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (true) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.item_important_list, null);
				viewHolder.ImpListBossName = (TextView) convertView
						.findViewById(R.id.ImpListBossName);
				viewHolder.taskList = (ListView) convertView
						.findViewById(R.id.taskList);
				// The header's tag carries the nested ListView, so the header's click listener can
				// reach the list from the clicked view alone.
				viewHolder.ImpListBossName.setTag(viewHolder.taskList);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(position);
			}

			ImportantModel.ListBean listBean = null;
			// The group's first task decides the header label; with no tasks listBean stays null
			// and the header text is left unset.
			if (imporModelList.get(position).getList() != null
					&& imporModelList.get(position).getList().size() > 0) {
				listBean = imporModelList.get(position).getList().get(0);
			}

			final ImportantModel model = imporModelList.get(position);

			// 按任务状态升序排序
			if ("3".equals(mType) && model.getList() != null) {
				// Sorts the group's own list in place, comparing statuses as strings, each time
				// the row is bound; statuses "5", "1", "3" end up as "1", "3", "5".
				Collections.sort(model.getList(),
						new Comparator<ImportantModel.ListBean>() {
							@Override
							public int compare(ImportantModel.ListBean o1,
									ImportantModel.ListBean o2) {
								return o1.getTaskStatus().compareTo(
										o2.getTaskStatus());
							}
						});
			}

			// Each tap toggles the nested list: a visible list is hidden with the right arrow,
			// otherwise a new TaskAdapter over this group is attached and shown with the down
			// arrow.
			viewHolder.ImpListBossName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final ListView listV = (ListView) v.getTag();
					showItemIndex = position;
					if (listV.getVisibility() == View.VISIBLE) {
						listV.setVisibility(View.GONE);
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								null, null, drawableRight, null);
					} else {
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								null, null, drawableDown, null);

						TaskAdapter adapter = new TaskAdapter(model);
						listV.setAdapter(adapter);
						listV.setVisibility(View.VISIBLE);
					}
				}
			});
			if (listBean != null) {
				// Category "1" adds the boss label unless the group name contains the closed
				// marker text; category "3" adds the report label unless it contains the closed or
				// meeting marker text; other categories show the name alone.
				if (("1").equals(listBean.getTaskCatagory())) {
					if (model.getGroupName().contains("已关闭")) {
						viewHolder.ImpListBossName.setText(""
								+ model.getGroupName());
					} else {
						viewHolder.ImpListBossName.setText(getResources()
								.getString(R.string.bossText)
								+ model.getGroupName());
					}
				} else if (("3").equals(listBean.getTaskCatagory())) {
					if (model.getGroupName().contains("已关闭")
							|| model.getGroupName().contains("会议")) {
						viewHolder.ImpListBossName.setText(""
								+ model.getGroupName());
					} else {
						viewHolder.ImpListBossName.setText(getResources()
								.getString(R.string.reportText)
								+ model.getGroupName());
					}
				} else {
					viewHolder.ImpListBossName.setText(model.getGroupName());
				}
			}
			return convertView;
		}
	}

	/**
	 * listview条目的ViewHolder类
	 */
	private class ViewHolder {
		private TextView ImpListBossName;
		private ListView taskList;
	}

	@Override
	public void onDismiss(AbsListView listView, final int[] reverseSortedPositions) {

	}

	@Override
	public void onRefresh() {
		// Stops the spinner right away and sends no request.
		mSwipeLayout.setRefreshing(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
