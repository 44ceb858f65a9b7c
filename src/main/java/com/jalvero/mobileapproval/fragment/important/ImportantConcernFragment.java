/*
 * Shows the user's followed important tasks as a list of groups, each of which can expand into its
 * own nested list of tasks. getData posts the saved login values, the device id and a fixed start
 * key through ImportantProtocol. The callback clears and refills ModelList, which
 * ImportantListAdapter holds by reference, and then redraws. Each group row fills its nested
 * ListView with a TaskAdapter when it is expanded. Tapping a task opens
 * ImportantDetailNewFragment, whose refresh hook calls getData again. getData needs spUtils from
 * initView and importantProtocol and callback from initData, so both must have run before any load
 * or pull-to-refresh.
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

public class ImportantConcernFragment extends BaseImportantFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

    private ListView ImportantList;
    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayout ll_null;
    private TextView tv_nodata;
    private Drawable drawableDown;
    private Drawable drawableRight;
    public ImportantView.ShowRoundView showRoundView;
    /**
     * Both defaults are replaced in initView, so these literals only hold before that method runs.
     */
    private int widthSmall = 8;
    private int radius = 10;//半径


    /**
     * ModelList is cleared and refilled, never reassigned, because ImportantListAdapter keeps this
     * same instance and reads from it.
     */
    private List<ImportantModel> ModelList = new ArrayList<>();
    private String mType = "";
    /**
     * Set to true by the callback's onStart and back to false when a success or failure arrives,
     * so it marks a request in flight.
     */
    private boolean isBusy = false;

    private ImportantListAdapter adapter;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    private ImportantProtocol importantProtocol;
    private IResponseCallback<DataSourceModel<List<ImportantModel>>> callback;
    private UtilsSP spUtils;

    /**
     * Index of the group shown expanded when rows are built; starting at 0 makes the first group
     * open on the first draw.
     */
    private int showItemIndex =0;

    @Override
    protected int initLayoutResources() {
        // Showing the activity's bottom bar is a side effect of asking for the layout, so it
        // happens before the view is built.
        mActivity.controlBottom(true);
        return R.layout.fragment_important_concern_list_new;
    }

    @Override
    protected void initView(View v) {
        // The visible back text leaves the important screens through finishImportant, while
        // setBack below is left empty.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finishImportant();
            }
        });
        spUtils = new UtilsSP(mActivity);
        // Ring stroke width and radius for the task progress views come from UtilsDensity.dip2px
        // applied to 80 and 40 for this activity.
        widthSmall = UtilsDensity.dip2px(mActivity, 80);
        radius = UtilsDensity.dip2px(mActivity, 40);
        drawableDown = mActivity.getResources().getDrawable(R.drawable.arrow_down);
        drawableRight = mActivity.getResources().getDrawable(R.drawable.arrow_right);
        ll_null = (LinearLayout)v.findViewById(R.id.ll_null);
        ImportantList = (ListView)v.findViewById(R.id.ImportantList);
        mSwipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through three color resources, and the last two are the same
        // green.
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color,

                R.color.jalvero_item_swipe_green_end, R.color.jalvero_item_swipe_green_end);

        tv_nodata = (TextView)v.findViewById(R.id.tv_nodata);

        ImportantList.setOnScrollListener(this);
        // The adapter must exist before initData's callback can call notifyDataSetChanged on it.
        initAdapter();
        setRightClose(v);
    }
    /**
     * Sets up the close icon on the right of the title bar but leaves it GONE; if it is ever
     * shown, a tap finishes the whole activity rather than calling finishImportant.
     */
    private void setRightClose(View view)
    {
        ImageView imageViewClose = (ImageView) view.findViewById(R.id.iv_right);
        imageViewClose.setVisibility(View.GONE);
        imageViewClose.setImageResource(R.drawable.img_web_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }
    @Override
    protected void initData() {
        importantProtocol = new ImportantProtocol(mActivity);
        // One callback object is reused for every request, both from getData and from the refresh
        // hook of the detail fragment.
        callback = new IResponseCallback<DataSourceModel<List<ImportantModel>>>() {
            @Override
            public void onSuccess(DataSourceModel<List<ImportantModel>> listDataSourceModel) {
                isBusy = false;
                mSwipeLayout.setRefreshing(false);
                // The previous rows are dropped before the new ones are added, so each success
                // replaces the list instead of appending to it.
                ModelList.clear();
                ModelList.addAll(listDataSourceModel.temp);
                // An empty result shows the ll_null panel with the no-data text, and a non-empty
                // one hides it again.
                if(ModelList == null || ModelList.size() == 0){
                    ll_null.setVisibility(View.VISIBLE);
                    tv_nodata.setText(mActivity.getString(R.string.no_data));
                }else{
                    ll_null.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                // On failure the old rows stay on screen, and the empty panel appears only when
                // nothing had loaded before. The panel text is not changed here.
                isBusy = false;
                mSwipeLayout.setRefreshing(false);
                // Concatenating with an empty string turns a null message into the text "null"
                // rather than throwing.
                ToastCustom.toastShow(mActivity, "" + errorModel.getRtnMsg(), Toast.LENGTH_SHORT);
                if (ModelList == null || ModelList.size() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                // Setting refreshing here also shows the spinner for loads that were not started
                // by a pull gesture.
                isBusy = true;
                mSwipeLayout.setRefreshing(true);
            }
        };
    }

    @Override
    protected void getData() {
        // If any put throws, the object keeps the keys added up to that point and the request is
        // still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token",spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            // The empty-string prefix sends a missing uid as the text "null".
            jsonObject.put("UID", ""+spUtils.getStringData("uid"));
            jsonObject.put("startKey","PRM");
        } catch (Exception e) {
        }
        // Results come back on callback; the method itself returns at once.
        importantProtocol.getData(Request.Method.POST, MainActivity.SERVER_URL_EMTTASKFAVORL_LIST, jsonObject, callback);
    }
    @Override
    protected void setTitle(TextView tvTitle) {
        // Sets a fixed title meaning "followed"; a null view is ignored.
        if(tvTitle!=null)
            tvTitle.setText("关注");
    }

    /**
     * Left empty because the back action is already wired to tv_back in initView.
     */
    @Override
    protected void setBack(TextView tvBack) {

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        getData();
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void initAdapter() {

        // The plain adapter is wrapped in SwingBottomInAnimationAdapter. The wrapper is given the
        // ListView before it becomes the list's adapter, so rows animate in from the bottom.
        adapter = new ImportantListAdapter(ModelList);
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(ImportantList);
        ImportantList.setAdapter(swingBottomInAnimationAdapter);
    }

    /**
     * Builds the task rows inside one expanded group, reading from that group's task list and
     * colouring each row by its status code.
     */
    public class TaskAdapter extends  BaseAdapter{
        List<ImportantModel.ListBean> pagingList=new ArrayList<>();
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
         * All colours are read once per adapter. The three dark shades all use the same gray
         * resource.
         */
        public TaskAdapter(final ImportantModel model){
            super();
            this.model = model;
            // The adapter uses the model's own list, so the in-place sort done by
            // ImportantListAdapter shows up in the row order here.
            pagingList = model.getTaskList();
            colorRun = mActivity.getResources().getColor(R.color.task_run_text);
            colorDelay = mActivity.getResources().getColor(R.color.task_delay_text);
            colorRunStart =  mActivity.getResources().getColor(R.color.task_run_start);
            colorRunEnd =  mActivity.getResources().getColor(R.color.task_run_end);
            colorRunDark =  mActivity.getResources().getColor(R.color.jalvero_gray_dark);
            colorDelayStart = mActivity.getResources().getColor(R.color.task_delay_start);
            colorDelayEnd = mActivity.getResources().getColor(R.color.task_delay_end);
            colorDelayDark = mActivity.getResources().getColor(R.color.jalvero_gray_dark);
            colorCloseStart = mActivity.getResources().getColor(R.color.task_close_start);
            colorCloseEnd = mActivity.getResources().getColor(R.color.task_close_end);
            colorCloseDark = mActivity.getResources().getColor(R.color.jalvero_gray_dark);
        }

        /**
         * Swaps in another list, but it does not call notifyDataSetChanged by itself.
         */
        public void setData(List<ImportantModel.ListBean> listD){
            pagingList=listD;
        }
        public int getListSize()
        {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            TaskViewHolder viewHolder =null;
            // rows are always inflated fresh; the recycled branch is never taken
            if (true) {
                viewHolder = new TaskViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_task_list, null);
                viewHolder.taskItem = (LinearLayout) convertView.findViewById(R.id.taskItem);
                viewHolder.taskManager = (TextView) convertView.findViewById(R.id.taskManager);
                viewHolder.taskName = (TextView) convertView.findViewById(R.id.taskName);
                viewHolder.taskTitle= (TextView) convertView.findViewById(R.id.taskTitle);
                viewHolder.taskRank= (TextView) convertView.findViewById(R.id.taskRank);
                viewHolder.roundView = (ProcessViewRoundF)convertView.findViewById(R.id.roundView);
                viewHolder.task_run = (RelativeLayout) convertView.findViewById(R.id.task_run);
                viewHolder.task_process = (TextView) convertView.findViewById(R.id.task_process);
                viewHolder.task_close = convertView.findViewById(R.id.task_close);
                viewHolder.task_complete = (ImageView)convertView.findViewById(R.id.task_complete);
                viewHolder.task_percent = (TextView)convertView.findViewById(R.id.task_percent);
                viewHolder.task_status = (TextView)convertView.findViewById(R.id.task_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TaskViewHolder) convertView.getTag();
            }
            // Status drives the right-hand widget. "3" and "1" show the ring and percent in run or
            // delay colours, "5" shows only the complete image, "4" shows the close view with the
            // close-coloured ring. Any other code leaves the layout defaults.
            final ImportantModel.ListBean listBean = pagingList.get(position);
            if("3".equals(listBean.getTaskStatus())){
                // Running status: the label reads "in progress" and the ring, percent and label
                // use the run colours.
                viewHolder.task_process.setText("" + listBean.getTaskProgress());
                viewHolder.task_run.setVisibility(View.VISIBLE);
                viewHolder.task_status.setText("正常中");
                viewHolder.task_close.setVisibility(View.INVISIBLE);
                viewHolder.task_complete.setVisibility(View.INVISIBLE);
                viewHolder.task_percent.setTextColor(colorRun);
                viewHolder.task_status.setTextColor(colorRun);
                viewHolder.task_process.setTextColor(colorRun);
                viewHolder.roundView.setColor(colorRunStart,colorRunEnd ,colorRunEnd,colorRunDark);
                viewHolder.roundView.setData("测试",radius,listBean.getTaskProgress(),-90,360,widthSmall,false);

            }else if("5".equals(listBean.getTaskStatus())){//完成
                // Completed rows set no colours or ring data, so those views keep the values from
                // the freshly inflated layout.
                viewHolder.task_run.setVisibility(View.INVISIBLE);
                viewHolder.task_close.setVisibility(View.INVISIBLE);
                viewHolder.task_complete.setVisibility(View.VISIBLE);
            }else if("1".equals(listBean.getTaskStatus())){
                // Delayed status: the same layout as running, but with the delay label and delay
                // colours.
                viewHolder.task_process.setText("" + listBean.getTaskProgress());
                viewHolder.task_run.setVisibility(View.VISIBLE);
                viewHolder.task_status.setText("延期中");
                viewHolder.task_close.setVisibility(View.INVISIBLE);
                viewHolder.task_complete.setVisibility(View.INVISIBLE);
                viewHolder.task_percent.setTextColor(colorDelay);
                viewHolder.task_status.setTextColor(colorDelay);
                viewHolder.task_process.setTextColor(colorDelay);
                viewHolder.roundView.setColor(colorDelayStart, colorDelayEnd, colorDelayEnd, colorDelayDark);
                viewHolder.roundView.setData("测试", radius, listBean.getTaskProgress(), -90, 360, widthSmall, false);

            }else if("4".equals(listBean.getTaskStatus())){//关闭
                // Closed rows still fill in the progress text and ring, but hide task_run so only
                // the close view shows.
                viewHolder.task_process.setText("" + listBean.getTaskProgress());
                viewHolder.task_run.setVisibility(View.INVISIBLE);
                viewHolder.task_close.setVisibility(View.VISIBLE);
                viewHolder.task_complete.setVisibility(View.INVISIBLE);
                viewHolder.roundView.setColor(colorCloseStart,colorCloseEnd,colorCloseEnd,colorCloseDark);
                viewHolder.roundView.setData("测试",radius,listBean.getTaskProgress(),-90,360,widthSmall,false);
            }
            if (listBean != null) {
                // Favor "3" satisfies both this check and the next one. This branch is tested
                // first. Each branch excludes one specific login name from the unread coloring.
                // Unread rows use jalvero_gray_read, all other rows the title color.
                if((listBean.getFavor().equals("1") || listBean.getFavor().equals("3")) && listBean.getBRead().equals("0") && !spUtils.getStringData("login_name").equals("user.alpha"))//老板推送未读
                {
                    viewHolder.taskName.setTextColor(getResources().getColor(R.color.jalvero_gray_read));
                }
                else if((listBean.getFavor().equals("2") || listBean.getFavor().equals("3")) && listBean.getLRead().equals("0") && !spUtils.getStringData("login_name").equals("user.beta"))//领导推送未读
                {
                    viewHolder.taskName.setTextColor(getResources().getColor(R.color.jalvero_gray_read));
                }

                else//已读
                {
                    viewHolder.taskName.setTextColor(getResources().getColor(R.color.jalvero_title_color));
                }
                // Comparing through an empty-string prefix works for any type and turns null into
                // "null", which falls to the last branch. Category "1" shows the task number as
                // the title and the rank in taskRank, while "2" and "4" show the number in
                // taskRank and the meeting start time.
                if(("" + listBean.getTaskCatagory()).equals("1")){
                    viewHolder.taskTitle.setText(""+listBean.getTaskNumber());
                    viewHolder.taskName.setText("" + listBean
                            .getTaskName());
                    viewHolder.taskManager.setText(getResources().getString(R.string.managerText) + listBean.getTaskManagerName());
                    viewHolder.taskRank.setText("" + listBean
                            .getTaskRank());
                }else if(("" + listBean.getTaskCatagory()).equals("2") || ("" + listBean.getTaskCatagory()).equals("4")){//会议

                    // taskRank is made visible first and then hidden only when the number is "/".
                    // For example, number "/" hides the rank, while "A-7" shows it.
                    viewHolder.taskRank.setVisibility(View.VISIBLE);
                    if("/".equals(listBean.getTaskNumber())){
                        viewHolder.taskRank.setVisibility(View.GONE);
                    }
                    viewHolder.taskRank.setText("" + listBean.getTaskNumber());
                    viewHolder.taskTitle.setText(getResources().getString(R.string.managerText) + listBean.getTaskManagerName());
                    viewHolder.taskName.setText("" + listBean
                            .getTaskDesc());
                    viewHolder.taskManager.setText(getResources().getString(R.string.meetingtime)
                            + listBean
                            .getStartDate());
                }else {
                    // This branch hides the rank for an empty number as well as "/". It never sets
                    // VISIBLE, and relies on the fresh layout for the shown case. The text is set
                    // even when the view is hidden.
                    if(TextUtils.isEmpty(listBean.getTaskNumber()) || "/".equals(listBean.getTaskNumber())){
                        viewHolder.taskRank.setVisibility(View.GONE);
                    }
                    viewHolder.taskRank.setText("" + listBean
                            .getTaskNumber());
                    viewHolder.taskTitle.setText(getResources().getString(R.string.managerText) + listBean.getTaskManagerName());
                    viewHolder.taskName.setText("" + listBean
                            .getTaskName());
                    // Other categories show the tracer's name on the line that category 1 uses for
                    // the manager.
                    viewHolder.taskManager.setText(getResources().getString(R.string.tracerText)
                            + listBean.getTaskTracerName());

                }

                // The click captures this row's listBean, so the detail page opens with the task
                // that was drawn here.
                viewHolder.taskItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImportantDetailNewFragment detailFragment = new ImportantDetailNewFragment();
                        detailFragment.setData(listBean, false);
                        // The detail page's refresh ignores currentTab and reloads the full
                        // followed list through the shared callback.
                        detailFragment.setViewRefresh(new ImportantDetailNewFragment.ViewOnRefresh() {
                            @Override
                            public void onRefresh(int currentTab) {
                               getData();
                            }
                        });
                        mActivity.changeFragment(detailFragment);
                    }
                });

            }
            return convertView;
        }

    }
    /**
     * Caches the row views TaskAdapter looks up after inflating item_task_list; taskId is a spare
     * field.
     */
    public class TaskViewHolder{
        private LinearLayout taskItem;
        private TextView taskManager,taskName,taskTitle,taskRank,task_process,task_percent,task_status;
        private ProcessViewRoundF roundView;
        private ImageView task_complete;
        private View task_close;
        private RelativeLayout task_run;

        private String taskId;
    }
    /**
     * Holds a group row's header text and its nested task ListView.
     */
    private class ViewHolder {
        private TextView ImpListBossName;

        private ListView taskList;

    }
    /**
     * Outer adapter; each row is one group with a header and a nested ListView that is hidden
     * until expanded.
     */
    public class ImportantListAdapter extends BaseAdapter {
        List<ImportantModel> imporModelList = new ArrayList<ImportantModel>();
        public ImportantListAdapter(List<ImportantModel> importantModelList)
        {
            // Keeps the caller's list rather than a copy, so later changes to ModelList are what
            // getCount and getView see.
            imporModelList = importantModelList;
            UtilsLog.d("====", "" + imporModelList.size());
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows, so an empty ListView is drawn instead of a crash.
            if(imporModelList == null){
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // rows are always inflated fresh; the recycled branch is never taken
            if (true) {
                viewHolder = new ViewHolder();

                convertView = View.inflate(mActivity, R.layout.item_important_list, null);
                viewHolder.ImpListBossName = (TextView) convertView.findViewById(R.id.ImpListBossName);
                viewHolder.taskList = (ListView) convertView.findViewById(R.id.taskList);
                // The nested ListView is stored as the header's tag so the click handler can reach
                // it from the clicked view alone.
                viewHolder.ImpListBossName.setTag(viewHolder.taskList);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag(position);
            }
            final ImportantModel model = imporModelList.get(position);
            // When mType is "3", the group's tasks are sorted in place by status string. The sort
            // is textual, so "1","3","4","5" come out in that order, but "10" would sort before
            // "3".
            if("3".equals(mType)){//按任务状态排序
                if(model.getTaskList() != null) {
                    Collections.sort(model.getTaskList(), new Comparator<ImportantModel.ListBean>() {
                        @Override
                        public int compare(ImportantModel.ListBean item1, ImportantModel.ListBean item2) {
                            return item1.getTaskStatus().compareTo(item2.getTaskStatus());
                        }
                    });
                }
            }
            // Each tap toggles this group's list directly, without notifyDataSetChanged, swapping
            // the arrow between down and right. Opening builds a new TaskAdapter every time.
            viewHolder.ImpListBossName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListView listV = (ListView)v.getTag();
                    // The index is set on collapse as well as expand, so if the rows are redrawn
                    // after collapsing a group, that group opens again.
                    showItemIndex = position;
                    if(listV.getVisibility() == View.VISIBLE){
                        listV.setVisibility(View.GONE);
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                    }else{
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                        TaskAdapter adapter = new TaskAdapter(model);
                        listV.setAdapter(adapter);
                        listV.setVisibility(View.VISIBLE);
                    }

                }
            });
            // The first group starts expanded and all others collapsed. Rows are rebuilt on every
            // getView, so whenever a row is redrawn the group last tapped (showItemIndex) is the
            // one shown expanded.
            if(position == showItemIndex){
                viewHolder.ImpListBossName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                // A new TaskAdapter is built on each redraw of the expanded group, so it always
                // reflects the model's current task list.
                TaskAdapter adapter = new TaskAdapter(model);
                viewHolder.taskList.setAdapter(adapter);
                viewHolder.taskList.setVisibility(View.VISIBLE);
            }else{
                viewHolder.taskList.setVisibility(View.GONE);
                viewHolder.ImpListBossName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            }
            // The header text is the group name; the arrow drawable set above marks whether it is
            // open.
            viewHolder.ImpListBossName.setText(model.getGroupName());

            return convertView;
        }

    }

}
