/*
 * Fetches a grouped list of followed tasks with a POST request and shows each group as a
 * collapsible header over its own nested task list. initView wires the views and the outer
 * adapter, initData builds the response callback, and getData sends the request with credentials
 * read from shared preferences. getData uses importantProtocol and callback, which are created in
 * initData, so initData must run before getData. The callback refills the shared ModelList, which
 * the outer adapter reads by reference, and then notifies the adapter. Task rows are styled by
 * status and category codes, and tapping one opens a detail fragment.
 */
package com.jalvero.mobileapproval.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.http.ImportantProtocol;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.ImportantModel;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.view.ImportantView;
import com.jalvero.mobileapproval.view.ProcessViewRoundF;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 重点关注列表fragment
 */
public class ImportantConcernListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Created in initData and used by getData to send the list request.
     */
    private ImportantProtocol importantProtocol;
    private LinearLayout ll_null;
    private ListView ImportantList;
    private ImportantListAdapter adapter;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    private UtilsSP spUtils;
    private IResponseCallback<DataSourceModel<List<ImportantModel>>> callback;
    /**
     * The outer adapter holds this same instance, so onSuccess clears and refills it in place
     * instead of reassigning it. notifyDataSetChanged then picks up the new rows.
     */
    private List<ImportantModel> ModelList = new ArrayList<ImportantModel>();
    private SwipeRefreshLayout mSwipeLayout;
    private TextView tv_nodata;
    /**
     * Stroke width and radius passed to every progress ring; initView replaces these defaults with
     * 80dp and 40dp converted to pixels.
     */
    private int widthSmall = 8;
    private int radius = 10;
    public ImportantView.ShowRoundView showRoundView;
    /**
     * Header arrow icons: down while a group's task list is expanded, right while it is collapsed.
     */
    private Drawable drawableDown;
    private Drawable drawableRight;
    /**
     * Compared with "3" in getView to decide whether a group's tasks are sorted by status. Nothing
     * in this class assigns it, so with the empty default the sort is skipped.
     */
    private String mType = "";
    /**
     * True from the request's onStart until onSuccess or onFailure runs.
     */
    private boolean isBusy = false;
    /**
     * Position of the last group header tapped, written by the header click listener.
     */
    private int showItemIndex = 0;

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_important_concern_list;
    }

    @Override
    protected void initView(View v) {
        spUtils = new UtilsSP(mActivity);
        widthSmall = UtilsDensity.dip2px(mActivity, 80);
        radius = UtilsDensity.dip2px(mActivity, 40);
        drawableDown = mActivity.getResources().getDrawable(R.drawable.arrow_down);
        drawableRight = mActivity.getResources().getDrawable(R.drawable.arrow_right);
        ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
        ImportantList = (ListView) v.findViewById(R.id.ImportantList);
        mSwipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color, R.color.jalvero_item_swipe_green_end, R.color.jalvero_item_swipe_green_end);
        tv_nodata = (TextView) v.findViewById(R.id.tv_nodata);
        ImportantList.setOnScrollListener(this);
        // Must run after ImportantList is found, because initAdapter attaches the animation
        // wrapper to that ListView.
        initAdapter();
        setRightClose(v);
    }

    /**
     * Shows the right-hand close icon; one tap calls backFragment twice, so it goes back two steps
     * rather than one.
     */
    private void setRightClose(View view) {
        ImageView imageViewClose = (ImageView) view.findViewById(R.id.iv_right);
        imageViewClose.setVisibility(View.VISIBLE);
        imageViewClose.setImageResource(R.drawable.img_web_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.backFragment();
                mActivity.backFragment();
            }
        });
    }

    private void initAdapter() {
        adapter = new ImportantListAdapter(ModelList);
        // Wraps the plain adapter so rows animate in from the bottom. The ListView gets the
        // wrapper, while data-change notifications are sent to the inner adapter.
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(ImportantList);
        ImportantList.setAdapter(swingBottomInAnimationAdapter);
    }

    @Override
    protected void initData() {
        importantProtocol = new ImportantProtocol(mActivity);
        // onStart shows the swipe spinner; onSuccess and onFailure both hide it and clear isBusy.
        callback = new IResponseCallback<DataSourceModel<List<ImportantModel>>>() {
            @Override
            public void onSuccess(DataSourceModel<List<ImportantModel>> listDataSourceModel) {
                isBusy = false;
                mSwipeLayout.setRefreshing(false);
                // Clearing and then adding keeps the list instance the adapter already reads, so
                // the adapter needs no new list.
                ModelList.clear();
                ModelList.addAll(listDataSourceModel.temp);
                // An empty result shows the no-data panel with its text; a non-empty result hides
                // the panel.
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
                // Appending "" turns a null message into the text "null" instead of passing null
                // to the toast.
                ToastCustom.toastShow(mActivity, errorModel.getRtnMsg() + "", Toast.LENGTH_SHORT);
                // On failure, rows from an earlier successful load stay on screen; the empty panel
                // appears only when nothing is loaded.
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

    @Override
    protected void getData() {
        // Request body: login name as AD, stored sid as token, device id as DID, uid, and the
        // fixed startKey "PRM". A JSON error is swallowed, so the request still goes out with
        // whatever keys were already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            // The "" prefix turns a null uid into the text "null".
            jsonObject.put("UID", "" + spUtils.getStringData("uid"));
            jsonObject.put("startKey", "PRM");
        } catch (Exception e) {

        }
        // The response comes back through callback, which updates the list and the spinner.
        importantProtocol.getData(Request.Method.POST, mActivity.getEMTTASKFAVORLLISTUrl(), jsonObject, callback);
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText("重点关注");
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 按分组显示的重点关注列表适配器
     */
    public class ImportantListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this empty list with the fragment's ModelList, so refills made
         * in onSuccess are visible here.
         */
        List<ImportantModel> imporModelList = new ArrayList<ImportantModel>();

        public ImportantListAdapter(List<ImportantModel> importantModelList) {

            imporModelList = importantModelList;
            UtilsLog.d("====", "" + imporModelList.size());
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            if (imporModelList == null) {
                return 0;
            }
            return imporModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return imporModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * viewHolder is set to null just above the check, so the first branch always runs and
         * every call inflates a new row. The header's tag holds its own nested ListView so the
         * click listener can reach it from the clicked view alone.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // 每次都重新创建布局
            if (null == viewHolder) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_important_list, null);
                viewHolder.ImpListBossName = (TextView) convertView.findViewById(R.id.ImpListBossName);
                viewHolder.taskList = (ListView) convertView.findViewById(R.id.taskList);
                // This tag is how the header click finds which nested list to toggle.
                viewHolder.ImpListBossName.setTag(viewHolder.taskList);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(position);
            }
            final ImportantModel model = imporModelList.get(position);
            // When mType is "3", the group's task list is sorted in place, ascending by status
            // string. For example "1", "3", "5" come out in that order. Because the model's own
            // list is sorted, the order persists into every TaskAdapter built from it.
            if ("3".equals(mType)) {
                if (model.getTaskList() != null) {
                    Collections.sort(model.getTaskList(), new Comparator<ImportantModel.ListBean>() {
                        @Override
                        public int compare(ImportantModel.ListBean o1, ImportantModel.ListBean o2) {
                            return o1.getTaskStatus().compareTo(o2.getTaskStatus());
                        }
                    });
                }
            }

            // Toggle: a visible task list is hidden and shows the right arrow. Otherwise a new
            // TaskAdapter is built for this group, and the list is shown with the down arrow.
            viewHolder.ImpListBossName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListView listV = (ListView) v.getTag();
                    showItemIndex = position;
                    if (listV.getVisibility() == View.VISIBLE) {
                        listV.setVisibility(View.GONE);
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                        return;
                    } else {
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                        TaskAdapter adapter = new TaskAdapter(model);
                        listV.setAdapter(adapter);
                        listV.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Default on each bind: the first group is expanded and all others are collapsed.
            // Since every getView call builds a new row, a group toggled by hand returns to this
            // state whenever its row is rebuilt, for example after scrolling or a data change.
            if (position == 0) {
                viewHolder.ImpListBossName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                TaskAdapter adapter = new TaskAdapter(model);
                viewHolder.taskList.setAdapter(adapter);
                viewHolder.taskList.setVisibility(View.VISIBLE);
            } else {
                viewHolder.taskList.setVisibility(View.GONE);
                viewHolder.ImpListBossName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            }
            // The header text is the group's name.
            viewHolder.ImpListBossName.setText(model.getGroupName());
            return convertView;
        }
    }

    /**
     * Holds the group header text and the nested task ListView of one outer row.
     */
    private class ViewHolder {
        private TextView ImpListBossName;
        private ListView taskList;
    }

    /**
     * 分组内的任务列表适配器
     */
    public class TaskAdapter extends BaseAdapter {

        /**
         * The constructor replaces this with the group's own task list, so changes to the model's
         * list show here too.
         */
        List<ImportantModel.ListBean> pagingList = new ArrayList<ImportantModel.ListBean>();
        public ImportantModel model;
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

        /**
         * Resolves colours once per adapter. Running, delayed and closed tasks each get gradient
         * start and end colours plus a dark colour; all three dark colours use the same resource.
         */
        public TaskAdapter(ImportantModel model) {
            this.model = model;
            pagingList = model.getTaskList();

            colorRun = mActivity.getResources().getColor(R.color.task_run_text);
            colorDelay = mActivity.getResources().getColor(R.color.task_delay_text);
            colorRunStart = mActivity.getResources().getColor(R.color.task_run_start);
            colorRunEnd = mActivity.getResources().getColor(R.color.task_run_end);
            colorRunDark = mActivity.getResources().getColor(R.color.jalvero_gray_dark);
            colorDelayStart = mActivity.getResources().getColor(R.color.task_delay_start);
            colorDelayEnd = mActivity.getResources().getColor(R.color.task_delay_end);
            colorDelayDark = mActivity.getResources().getColor(R.color.jalvero_gray_dark);
            colorCloseStart = mActivity.getResources().getColor(R.color.task_close_start);
            colorCloseEnd = mActivity.getResources().getColor(R.color.task_close_end);
            colorCloseDark = mActivity.getResources().getColor(R.color.jalvero_gray_dark);

        }

        //设置数据
        public void setData(List<ImportantModel.ListBean> listD) {
            // Only swaps the list; the caller must call notifyDataSetChanged for the rows to
            // change.
            pagingList = listD;
        }

        //list个数
        public int getListSize() {
            // Returns the same count as getCount.
            return pagingList.size();
        }

        //list个数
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

        /*
            更新
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // As in the outer adapter, the holder starts null, so every row is inflated fresh.
            // Visibility set for one task therefore never carries over to another.
            TaskViewHolder viewHolder = null;
            // 每次都重新创建布局
            if (null == viewHolder) {
                viewHolder = new TaskViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_task_list, null);
                viewHolder.taskItem = (LinearLayout) convertView.findViewById(R.id.taskItem);
                viewHolder.taskManager = (TextView) convertView.findViewById(R.id.taskManager);
                viewHolder.taskName = (TextView) convertView.findViewById(R.id.taskName);
                viewHolder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
                viewHolder.taskRank = (TextView) convertView.findViewById(R.id.taskRank);
                viewHolder.roundView = (ProcessViewRoundF) convertView.findViewById(R.id.roundView);
                viewHolder.task_run = (RelativeLayout) convertView.findViewById(R.id.task_run);
                viewHolder.task_process = (TextView) convertView.findViewById(R.id.task_process);
                viewHolder.task_close = convertView.findViewById(R.id.task_close);
                viewHolder.task_complete = (ImageView) convertView.findViewById(R.id.task_complete);
                viewHolder.task_percent = (TextView) convertView.findViewById(R.id.task_percent);
                viewHolder.task_status = (TextView) convertView.findViewById(R.id.task_status);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TaskViewHolder) convertView.getTag();
            }
            //给item 设置值
            final ImportantModel.ListBean listBean = pagingList.get(position);
            //数字赋值
            if ("3".equals(listBean.getTaskStatus())) {
                viewHolder.task_process.setText("" + listBean.getTaskProgress());
                viewHolder.task_run.setVisibility(RelativeLayout.VISIBLE);
                viewHolder.task_status.setText("正常中");
                viewHolder.task_close.setVisibility(View.INVISIBLE);
                viewHolder.task_complete.setVisibility(View.INVISIBLE);
                viewHolder.task_percent.setTextColor(colorRun);
                viewHolder.task_status.setTextColor(colorRun);
                viewHolder.task_process.setTextColor(colorRun);
                viewHolder.roundView.setColor(colorRunStart, colorRunEnd, colorRunEnd, colorRunDark);
                // All three ring-drawing branches pass the same arguments except the progress
                // value and colours, so the rings differ only in fill and colour.
                viewHolder.roundView.setData("测试", radius, listBean.getTaskProgress(), -90, 360, widthSmall, false);

            } else if ("5".equals(listBean.getTaskStatus())) {
                viewHolder.task_run.setVisibility(View.INVISIBLE);
                viewHolder.task_close.setVisibility(View.INVISIBLE);
                viewHolder.task_complete.setVisibility(View.VISIBLE);
            } else if ("1".equals(listBean.getTaskStatus())) {
                viewHolder.task_process.setText("" + listBean.getTaskProgress());
                viewHolder.task_run.setVisibility(RelativeLayout.VISIBLE);
                viewHolder.task_status.setText("延期中");
                viewHolder.task_close.setVisibility(View.INVISIBLE);
                viewHolder.task_complete.setVisibility(View.INVISIBLE);
                viewHolder.task_percent.setTextColor(colorDelay);
                viewHolder.task_status.setTextColor(colorDelay);
                viewHolder.task_process.setTextColor(colorDelay);
                viewHolder.roundView.setColor(colorDelayStart, colorDelayEnd, colorDelayEnd, colorDelayDark);
                viewHolder.roundView.setData("测试", radius, listBean.getTaskProgress(), -90, 360, widthSmall, false);

            } else if ("4".equals(listBean.getTaskStatus())) {
                viewHolder.task_process.setText("" + listBean.getTaskProgress());
                viewHolder.task_run.setVisibility(View.INVISIBLE);
                viewHolder.task_close.setVisibility(View.VISIBLE);
                viewHolder.task_complete.setVisibility(View.INVISIBLE);
                viewHolder.roundView.setColor(colorCloseStart, colorCloseEnd, colorCloseEnd, colorCloseDark);
                viewHolder.roundView.setData("测试", radius, listBean.getTaskProgress(), -90, 360, widthSmall, false);
            }

            if (listBean != null) {
                //日志赋值
                if (("" + listBean.getTaskCatagory()).equals("1")) {
                    viewHolder.taskTitle.setText("" + listBean.getTaskNumber());
                    viewHolder.taskName.setText("" + listBean.getTaskName());
                    viewHolder.taskManager.setText(getResources().getString(R.string.managerText) + listBean.getTaskManagerName());
                    viewHolder.taskRank.setText("" + listBean.getTaskRank());
                    //章回赋值
                } else if ((("" + listBean.getTaskCatagory()).equals("2")) || (("" + listBean.getTaskCatagory()).equals("4"))) {

                    // Categories "2" and "4" show the number in the rank slot, hidden when it is
                    // "/", along with manager, description and start date. The rank is made
                    // visible first so the "/" check alone decides whether it shows.
                    viewHolder.taskRank.setVisibility(View.VISIBLE);
                    if ("/".equals(listBean.getTaskNumber())) {
                        viewHolder.taskRank.setVisibility(View.GONE);
                    }
                    viewHolder.taskRank.setText("" + listBean.getTaskNumber());
                    viewHolder.taskTitle.setText(getResources().getString(R.string.managerText) + listBean.getTaskManagerName());
                    viewHolder.taskName.setText("" + listBean.getTaskDesc());
                    viewHolder.taskManager.setText(getResources().getString(R.string.meetingtime) + listBean.getStartDate());
                } else {
                    // For other categories, the rank slot is hidden when the number is empty or
                    // "/"; the row shows manager, name and tracer.
                    if (TextUtils.isEmpty(listBean.getTaskNumber()) || "/".equals(listBean.getTaskNumber())) {
                        viewHolder.taskRank.setVisibility(View.GONE);
                    }
                    viewHolder.taskRank.setText("" + listBean.getTaskNumber());
                    viewHolder.taskTitle.setText(getResources().getString(R.string.managerText) + listBean.getTaskManagerName());
                    viewHolder.taskName.setText("" + listBean.getTaskName());
                    viewHolder.taskManager.setText(getResources().getString(R.string.tracerText) + listBean.getTaskTracerName());
                }
                // Tapping a task opens the detail fragment for this task, passing true with it.
                viewHolder.taskItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImportantDetailFragment importantDetailFragment = new ImportantDetailFragment();
                        importantDetailFragment.setData(listBean, true);
                        mActivity.changeFragment(importantDetailFragment);
                    }
                });

            }
            return convertView;
        }
    }

    /**
     * Holds the views of one task row. taskId is declared here but never written in this class.
     */
    public class TaskViewHolder {
        private LinearLayout taskItem;
        private TextView taskManager;
        private TextView taskName;
        private TextView taskTitle;
        private TextView taskRank;
        private ProcessViewRoundF roundView;
        private RelativeLayout task_run;
        private TextView task_process;
        private View task_close;
        private ImageView task_complete;
        private TextView task_percent;
        private TextView task_status;
        private String taskId;
    }

}
