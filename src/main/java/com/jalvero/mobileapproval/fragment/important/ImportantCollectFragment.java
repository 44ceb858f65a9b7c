/*
 * Loads the user's task groups from the server with a POST request and shows each group as a
 * header row that expands into a nested list of its tasks. initView wires the views and the outer
 * adapter, initData builds the response callback, and getData sends the request; getData runs on
 * every resume, on pull-to-refresh, and when an opened detail screen asks for a refresh. The
 * callback refills ModelList in place, sorts it by group name and notifies the outer adapter,
 * which holds that same list object. Tapping a group header toggles its nested task list and
 * records that group in showItemIndex, and tapping a task opens its detail fragment through the
 * activity.
 */
package com.jalvero.mobileapproval.fragment.important;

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
import com.jalvero.mobileapproval.activity.MainActivity;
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
 * 收藏
 */
public class ImportantCollectFragment extends BaseImportantFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private ListView ImportantList;
    private ImportantProtocol importantProtocol;
    private IResponseCallback<DataSourceModel<List<ImportantModel>>> callback;
    /**
     * Shared by reference with ImportantListAdapter, so the callback must clear and refill this
     * list rather than assign a new one, or the adapter would keep showing the old data.
     */
    private List<ImportantModel> ModelList = new ArrayList<ImportantModel>();
    private ImportantListAdapter adapter;
    private UtilsSP spUtils;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    private Drawable drawableDown;
    private Drawable drawableRight;
    private LinearLayout ll_null;
    private TextView tv_nodata;
    /**
     * The defaults here are replaced in initView by 80 dp and 40 dp converted to pixels; both are
     * then passed to every ring view in TaskAdapter.
     */
    private int widthSmall = 8;
    private int radius =10;
    private String mType = "";
    /**
     * Set to true in onStart and back to false in both onSuccess and onFailure, so it is true only
     * while a request is in flight.
     */
    private boolean isBusy = false;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Index of the group whose task list is shown expanded when rows are built; it starts at 0, so
     * the first group opens on the first load.
     */
    private int showItemIndex = 0;

    @Override
    protected int initLayoutResources() {
        // The layout id is requested here, so controlBottom(true) is also applied whenever this
        // fragment sets up its layout.
        mActivity.controlBottom(true);
        return R.layout.fragment_collect_important;
    }

    @Override
    protected void initView(View v) {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finishImportant();
            }
        });
        spUtils = new UtilsSP(mActivity);
        // The pixel values depend on screen density. For example, on a density of 2.0, 80 dp
        // becomes about 160 px and 40 dp about 80 px.
        widthSmall = UtilsDensity.dip2px(mActivity, 80);
        radius = UtilsDensity.dip2px(mActivity, 40);
        drawableDown = mActivity.getResources().getDrawable(R.drawable.arrow_down);
        drawableRight = mActivity.getResources().getDrawable(R.drawable.arrow_right);
        ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
        ImportantList = (ListView) v.findViewById(R.id.ImportantList);
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        // Pull-to-refresh calls onRefresh, which goes straight to getData.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color, R.color.jalvero_item_swipe_green_end, R.color.jalvero_item_swipe_green_end);
        tv_nodata = (TextView) v.findViewById(R.id.tv_nodata);
        ImportantList.setOnScrollListener(this);
        initAdapter();
        setRightClose(v);

    }
    /**
     * The close icon is hidden, but its click handler is still set, so it finishes the whole
     * activity if the view is ever shown.
     */
    private void setRightClose(View view) {
        ImageView imageViewClose = (ImageView) view.findViewById(R.id.iv_right);
        imageViewClose.setVisibility(View.GONE);
        imageViewClose.setImageResource(R.drawable.img_web_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * 初始化适配器和动画处理
     */
    private void initAdapter() {
        // The adapter receives ModelList itself, not a copy, so later changes to the list become
        // visible after notifyDataSetChanged.
        adapter = new ImportantListAdapter(ModelList);
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        // The animation wrapper is given the list view before it is set as the adapter, and the
        // list shows the wrapper rather than the plain adapter, so rows animate in as they appear.
        swingBottomInAnimationAdapter.setAbsListView(ImportantList);
        ImportantList.setAdapter(swingBottomInAnimationAdapter);
    }

    @Override
    protected void initData() {
        importantProtocol = new ImportantProtocol(mActivity);
        // The callback is built once and reused for every request. getData depends on initData
        // having run first, because importantProtocol and callback are created here.
        callback = new IResponseCallback<DataSourceModel<List<ImportantModel>>>() {

            @Override
            public void onSuccess(DataSourceModel<List<ImportantModel>> listDataSourceModel) {
                // Both outcomes stop the refresh spinner, so it never keeps spinning after a
                // response or an error.
                isBusy = false;
                mSwipeLayout.setRefreshing(false);
                // Clearing before addAll replaces the previous result rather than appending to it,
                // so repeated refreshes do not duplicate groups.
                ModelList.clear();
                ModelList.addAll(listDataSourceModel.temp);

                if (ModelList == null || ModelList.size() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                    tv_nodata.setText(mActivity.getString(R.string.no_data));
                } else {
                    //根据groupName排序
                    Collections.sort(ModelList, new Comparator<ImportantModel>() {
                        // Arguments are swapped, so groups sort in descending name order. For
                        // example, "A", "C", "B" become "C", "B", "A". Every group needs a
                        // non-null name, because compareTo is called on it.
                        @Override
                        public int compare(ImportantModel lhs, ImportantModel rhs) {
                            return rhs.getGroupName().compareTo(lhs.getGroupName());
                        }
                    });
                    // The empty-state layout is hidden only when data arrived, and the list then
                    // shows the sorted groups.
                    ll_null.setVisibility(View.GONE);
                }
                // The outer adapter reads ModelList directly, so this single notify is enough to
                // redraw every group row.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                isBusy = false;
                mSwipeLayout.setRefreshing(false);
                ToastCustom.toastShow(mActivity,
                        "" + errorModel.getRtnMsg(),
                        Toast.LENGTH_SHORT);
                // On failure the previous list is kept. The empty view appears only if nothing was
                // loaded before, and the error text comes from the server's rtnMsg.
                if (ModelList == null || ModelList.size() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                // The spinner is also switched on here, so a refresh started from onResume or from
                // a detail screen shows progress even without a pull gesture.
                isBusy = true;
                mSwipeLayout.setRefreshing(true);
            }
        };

    }


    @Override
    protected void getData() {
        // Request body: login name, token stored under "sid", device id and uid, all read from
        // shared preferences. If put throws, the exception is swallowed and the request is still
        // sent with whatever keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("UID", "" + spUtils.getStringData("uid"));
        } catch (Exception e) {

        }

        // Relies on initView having created spUtils and mSwipeLayout, since the body and the
        // callback use them.
        importantProtocol.getData(Request.Method.POST, MainActivity.EMTTASKListMYFavor, jsonObject, callback);

    }

    @Override
    protected void setTitle(TextView tvTitle) {
        // The title text is fixed, and a null view is ignored.
        if (tvTitle != null) {
            tvTitle.setText("收藏");
        }
    }

    @Override
    protected void setBack(TextView tvBack) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from a detail screen or
        // another activity.
        getData();
        UtilsLog.d("onResume====", "=======ImportantCollectFragment========================");
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

//---------------------------------------------------------------------------------------------------------

    /**
     * 分组列表适配器
     */
    public class ImportantListAdapter extends BaseAdapter {

        /**
         * The initial empty list is replaced in the constructor by the caller's list.
         */
        List<ImportantModel> imporModelList = new ArrayList<>();

        public ImportantListAdapter(List<ImportantModel> importantModelList) {
            this.imporModelList = importantModelList;
            UtilsLog.d("====", "" + imporModelList.size());
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows instead of throwing.
            if (imporModelList == null) return 0;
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

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A new row view is inflated on every call, so convertView is never reused and each
            // row starts from the layout's defaults.
            ViewHolder holder;

            // 每次都重新创建条目视图
            if (true) {
                holder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_important_list, null);
                holder.ImpListBossName = (TextView) convertView.findViewById(R.id.ImpListBossName);
                holder.taskList = (ListView) convertView.findViewById(R.id.taskList);
                // The nested ListView is stored as the header's tag so the click handler can find
                // it from the clicked view alone.
                holder.ImpListBossName.setTag(holder.taskList);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag(position);
            }
            // position indexes the shared ModelList, so it matches the sorted order set in
            // onSuccess.
            final ImportantModel model = imporModelList.get(position);

            if ("3".equals(mType)) {
                if (model.getTaskList() != null) {
                    Collections.sort(model.getTaskList(), new Comparator<ImportantModel.ListBean>() {
                        @Override
                        public int compare(ImportantModel.ListBean lhs, ImportantModel.ListBean rhs) {
                            return lhs.getTaskStatus().compareTo(rhs.getTaskStatus());
                        }
                    });
                }
            }

            // A new listener is created for each row build. It captures this row's position and
            // model, so a tap always acts on the group shown in this row.
            holder.ImpListBossName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListView listV = (ListView) v.getTag();
                    // Recorded on both expand and collapse, so a collapsed group still comes back
                    // expanded the next time its row is rebuilt.
                    showItemIndex = position;
                    // Collapsing only hides the nested list and switches the arrow; expanding
                    // swaps the arrow and builds a fresh TaskAdapter from the model's current task
                    // list.
                    if (listV.getVisibility() ==View.VISIBLE) {
                        listV.setVisibility(View.GONE);
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                    } else {
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                        TaskAdapter adapter = new TaskAdapter(model);
                        listV.setAdapter(adapter);
                        listV.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Only the first group starts expanded. A new row view is inflated on every getView
            // call, so whenever a row is rebuilt, for example on scroll or refresh, the group last
            // tapped (showItemIndex) is the one shown expanded.
            if(position == showItemIndex) {
                holder.ImpListBossName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                TaskAdapter adapter = new TaskAdapter(model);
                holder.taskList.setAdapter(adapter);
                holder.taskList.setVisibility(View.VISIBLE);
           }else {
                // Every other row is collapsed with a right arrow, so at most one group is
                // expanded after a rebuild.
                holder.taskList.setVisibility(View.GONE);
                holder.ImpListBossName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            }
            holder.ImpListBossName.setText(model.getGroupName());
            return convertView;
        }
    }

    /**
     * Pairs the group header text with the nested task list that it toggles.
     */
    private class ViewHolder {
        private TextView ImpListBossName;
        private ListView taskList;
    }

    /**
     * 任务列表适配器
     */
    public class TaskAdapter extends BaseAdapter {
        /**
         * Replaced in the constructor by the model's own task list, so the adapter shows that list
         * object directly.
         */
        List<ImportantModel.ListBean> pagingList = new ArrayList<>();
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
         * Colors are read from resources once per adapter. A new adapter is made on each expand,
         * so they are read again each time.
         */
        public TaskAdapter(ImportantModel model) {
            this.model = model;
            this.pagingList = model.getTaskList();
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

        /**
         * Replaces the list reference without notifying, so callers must trigger a redraw
         * themselves.
         */
        public void setData(List<ImportantModel.ListBean> listData) {
            this.pagingList = listData;
        }

        public int getListSize() {
            return this.pagingList.size();
        }

        /**
         * Unlike the group adapter, this one has no null check, so the model's task list must be
         * non-null.
         */
        @Override
        public int getCount() {
            return this.pagingList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            TaskViewHolder holder;

            // 每次都重新创建条目视图
            if (true) {
                holder = new TaskViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_task_list, null);
                holder.taskItem = (LinearLayout) convertView.findViewById(R.id.taskItem);
                holder.taskManager = (TextView) convertView.findViewById(R.id.taskManager);
                holder.taskName = (TextView) convertView.findViewById(R.id.taskName);
                holder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
                holder.taskRank = (TextView) convertView.findViewById(R.id.taskRank);

                holder.roundView = (ProcessViewRoundF) convertView.findViewById(R.id.roundView);
                holder.task_run = (RelativeLayout) convertView.findViewById(R.id.task_run);
                holder.task_process = (TextView) convertView.findViewById(R.id.task_process);
                holder.task_close = convertView.findViewById(R.id.task_close);
                holder.task_complete = (ImageView) convertView.findViewById(R.id.task_complete);
                holder.task_percent = (TextView) convertView.findViewById(R.id.task_percent);
                holder.task_status = (TextView) convertView.findViewById(R.id.task_status);

                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }
            // The status string picks which progress widgets show. "3" and "1" show the ring with
            // progress text and a status label in the run or delay colors, "5" shows only the
            // completion image, and "4" shows the close view with a ring. Any other value leaves
            // the freshly inflated defaults.
            final ImportantModel.ListBean listBean = pagingList.get(position);
            //设置进度条信息
            if("3".equals(listBean.getTaskStatus())){
                holder.task_process.setText("" + listBean.getTaskProgress());
                holder.task_run.setVisibility(View.VISIBLE);
                holder.task_status.setText("正常中");
                // The close and complete markers are hidden explicitly in each branch, so only one
                // of run, close or complete is visible for these statuses.
                holder.task_close.setVisibility(View.INVISIBLE);
                holder.task_complete.setVisibility(View.INVISIBLE);
                holder.task_percent.setTextColor(colorRun);
                holder.task_status.setTextColor(colorRun);
                holder.task_process.setTextColor(colorRun);
                holder.roundView.setColor(colorRunStart,colorRunEnd,colorRunEnd,colorRunDark);
                // The ring is drawn from -90 through 360, using the progress as its value and the
                // pixel sizes from initView for radius and width.
                holder.roundView.setData("测试",radius,listBean.getTaskProgress(),-90,360, widthSmall,false);
            } else if("5".equals(listBean.getTaskStatus())){
                holder.task_run.setVisibility(View.INVISIBLE);
                holder.task_close.setVisibility(View.INVISIBLE);
                holder.task_complete.setVisibility(View.VISIBLE);
            } else if("1".equals(listBean.getTaskStatus())){
                holder.task_process.setText("" + listBean.getTaskProgress());
                holder.task_run.setVisibility(View.VISIBLE);
                holder.task_status.setText("延期中");
                holder.task_close.setVisibility(View.INVISIBLE);
                holder.task_complete.setVisibility(View.INVISIBLE);
                holder.task_percent.setTextColor(colorDelay);
                holder.task_status.setTextColor(colorDelay);
                holder.task_process.setTextColor(colorDelay);
                holder.roundView.setColor(colorDelayStart,colorDelayEnd,colorDelayEnd,colorDelayDark);
                holder.roundView.setData("测试",radius,listBean.getTaskProgress(),-90,360, widthSmall,false);
            } else if("4".equals(listBean.getTaskStatus())) {
                // The progress text is set here even though its task_run container is hidden in
                // this branch.
                holder.task_process.setText("" + listBean.getTaskProgress());
                holder.task_run.setVisibility(View.INVISIBLE);
                holder.task_close.setVisibility(View.VISIBLE);
                holder.task_complete.setVisibility(View.INVISIBLE);
                holder.roundView.setColor(colorCloseStart,colorCloseEnd,colorCloseEnd,colorCloseDark);
                holder.roundView.setData("测试",radius,listBean.getTaskProgress(),-90,360, widthSmall,false);
            }
            //再设置内容
            if (listBean != null) {
                // The category is concatenated with "" before comparing, so numbers and strings
                // match alike, and a null becomes "null" and falls to the last branch.
                if (("" + listBean.getTaskCatagory()).equals("1")) {
                    holder.taskTitle.setText("" + listBean.getTaskNumber());
                    holder.taskName.setText("" + listBean.getTaskName());
                    holder.taskManager.setText(getResources().getString(R.string.managerText) + listBean.getTaskManagerName());
                    holder.taskRank.setText("" + listBean.getTaskRank());
                } else if (("" + listBean.getTaskCatagory()).equals("2") || ("" + listBean.getTaskCatagory()).equals("4")) {
                    // The rank view is shown first and hidden again only when the task number is
                    // "/", so for these categories it shows the number unless that number is "/".
                    holder.taskRank.setVisibility(View.VISIBLE);
                    // For example, a task number of "/" hides the rank, while "12" shows "12".
                    if ("/".equals(listBean.getTaskNumber())) {
                        holder.taskRank.setVisibility(View.GONE);
                    }
                    holder.taskRank.setText("" + listBean.getTaskNumber());
                    holder.taskTitle.setText(getResources().getString(R.string.managerText) + listBean.getTaskManagerName());
                    holder.taskName.setText("" + listBean.getTaskDesc());
                    holder.taskManager.setText(getResources().getString(R.string.meetingtime) + listBean.getStartDate());
                } else {

                    // In the other categories the rank is hidden for an empty or null number as
                    // well as for "/". Otherwise it keeps its layout visibility.
                    if (TextUtils.isEmpty(listBean.getTaskNumber()) || "/".equals(listBean.getTaskNumber())) {
                        holder.taskRank.setVisibility(View.GONE);
                    }
                    holder.taskRank.setText("" + listBean.getTaskNumber());
                    holder.taskTitle.setText(getResources().getString(R.string.managerText) + listBean.getTaskManagerName());
                    holder.taskName.setText("" + listBean.getTaskName());
                    holder.taskManager.setText(getResources().getString(R.string.tracerText) + listBean.getTaskTracerName());
                }

                // Placed inside the null check, so the row's click handler is only wired when a
                // task is present.
                holder.taskItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ImportantDetailNewFragment importantDetailFragment = new ImportantDetailNewFragment();
                        importantDetailFragment.setData(listBean,false);
                        // The refresh code passed back by the detail screen is ignored. Any
                        // refresh request simply reloads the whole list through getData.
                        importantDetailFragment.setViewRefresh(new ImportantDetailNewFragment.ViewOnRefresh() {
                            @Override
                            public void onRefresh(int refresh) {
                                getData();
                            }
                        });
                        // The activity swaps in the detail fragment. This list reloads when the
                        // detail calls back, and again in onResume if this fragment is resumed.
                        mActivity.changeFragment(importantDetailFragment);

                    } // onClick
                });
            }
            return convertView;
        }
    }

    /**
     * Holds every view that a task row changes, looked up once per inflated row in
     * TaskAdapter.getView.
     */
    public class TaskViewHolder {
        private LinearLayout taskItem;
        private TextView taskManager;
        private TextView taskName;
        private TextView taskTitle;
        private TextView taskRank;
        private String taskId;

        private RelativeLayout task_run;
        private TextView task_process;
        private View task_close;
        private ImageView task_complete;
        private ProcessViewRoundF roundView;
        private TextView task_percent;
        private TextView task_status;
    }

    public ImportantView.ShowRoundView showRoundView;
}
