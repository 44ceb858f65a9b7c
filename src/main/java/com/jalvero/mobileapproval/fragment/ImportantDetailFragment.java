/*
 * Shows the detail screen for one important task, meeting or cooperative task, and lets the user
 * reload its progress list, add notes and send urge requests. The caller passes the task through
 * setData, and the canClose flag must be set before initView because setRightClose reads it there.
 * initView binds the views, initData fills them from the model and builds the three protocols and
 * their callbacks, and getData needs those objects to already exist. Every request posts the same
 * login, token, device and task id fields. The list callback replaces the contents of DataList,
 * which the adapter shares, and then refreshes the animated list.
 */
package com.jalvero.mobileapproval.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.http.AddCommentProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.http.ImpProcessProtocol;
import com.jalvero.mobileapproval.http.ImpUrgeProtocol;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.ImpProcessModel;
import com.jalvero.mobileapproval.model.ImportantModel;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsAES;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.view.FullDialog;
import com.jalvero.mobileapproval.view.MyListView;
import com.jalvero.mobileapproval.view.PWCustomMiddle;
import com.jalvero.mobileapproval.view.PWCustomVague;
import com.jalvero.mobileapproval.view.PWImportantUrge;
import com.jalvero.mobileapproval.view.PWScale;
import com.jalvero.mobileapproval.view.ProcessViewRoundF;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Pull-to-refresh reloads the progress list through onRefresh, and one onClick switch handles the
 * urge, annotate, blank-area and task-header taps.
 */
public class ImportantDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
    /**
     * The adapter holds this same list object, so clearing and refilling it here changes what the
     * list shows once notifyDataSetChanged is called.
     */
    private List<ImpProcessModel> DataList=new ArrayList<>();
    private processAdapter adapter;
    private MyListView processListView;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView taskRank,taskName,taskTitle,meetingDesc;
    private TextView firstText,firstContent,secondText,secondContent,thirdText,thirdContent,forthText,forthContent,fifthText,fifthContent,tvAnnotateClick,
            sixthText,sixthContent,sevenText;

    private TextView sevenContent,startTime,endTime;
    private ProcessViewRoundF roundView;//进度环
    private RelativeLayout task_run,firstRV,secondRV,thirdRV,forthRV,fifthRV,sixhRV,sevenRV,rl_endAward,rl_end_note,ll_phones,ll_phones_first;
    private TextView tvUrge;
    private TextView task_process,task_status,task_percent;
    private ImageView task_complete;
    private LinearLayout lv_msg_head;
    private View task_close,rl_task,ll_null,ll_comment,rv_meetingDesc;
    private String[] strsCall;
    private ImageButton prompt;
    private PWCustomMiddle pwCall;
    private PWCustomVague pw;//进度
    private PWImportantUrge pwImportantUrge;
    /**
     * Starts as a raw 80 and is replaced in initView by 80dp converted to pixels, so the progress
     * ring only ever sees the converted value.
     */
    private int widthSmall=80;
    private int radius;
    /**
     * The progress row a new note is attached to; null means the note belongs to the whole task
     * and is sent as line "0" by addComment.
     */
    private  ImpProcessModel impProcessModel ;
    private EditText et_comment;
    private TextView endAward,endNote;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    private FullDialog fullDialog;
    /**
     * Read only in initView through setRightClose, so it must be set with setData(model, true)
     * before the view is built.
     */
    private boolean canClose=false;//是否显示关闭
    private IResponseCallback<DataSourceModel<String>>addCommentCB;//评论回调
    private IResponseCallback<DataSourceModel<String>>impUrgeCallBack;//重要任务催办回调
    private AddCommentProtocol addCommentPro;
    private ImpUrgeProtocol impUrgeProtocol;
    /**
     * The task being shown; initData, getData, impUrge and addComment all read it without a null
     * check, so setData must run first.
     */
    private ImportantModel.ListBean model;
    private ImpProcessProtocol impProcessProtocol;
    private IResponseCallback<DataSourceModel<List<ImpProcessModel>>>callback;

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_important_msg;
    }

    @Override
    protected void initView(View view) {
        mSwipeLayout= (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // Sets where the refresh spinner stops when pulled, with scaling on and an end offset of
        // 390 pixels.
        mSwipeLayout.setProgressViewEndTarget(true, 390);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_orange_dark, android.R.color.holo_red_light);
        // Index 0 is a format pattern that receives the tapped contact's name, index 1 is the
        // dialog body, and 2 and 3 are the confirm and cancel button labels used by the call
        // dialog.
        strsCall=new String[]{
                mActivity.getString(R.string.pw_call_title_name),        mActivity.getString(R.string.pw_call_content),
                mActivity.getString(R.string.ok_text) ,      mActivity.getString(R.string.cancel_text)};//电话

        rl_task= view.findViewById(R.id.rl_task);//进度条

        et_comment= (EditText) view.findViewById(R.id.et_comment);
        ll_comment= view.findViewById(R.id.ll_comment);
        taskRank= (TextView) view.findViewById(R.id.taskRank);//等级
        taskName= (TextView) view.findViewById(R.id.taskName);//任务名
        taskTitle= (TextView) view.findViewById(R.id.taskTitle);//任务编号
        firstRV= (RelativeLayout) view.findViewById(R.id.firstRV);//第一个文字与内容
        secondRV= (RelativeLayout) view.findViewById(R.id.secondRV);
        thirdRV= (RelativeLayout) view.findViewById(R.id.thirdRV);
        forthRV= (RelativeLayout) view.findViewById(R.id.forthRV);
        fifthRV= (RelativeLayout) view.findViewById(R.id.fifthRV);
        sixhRV= (RelativeLayout) view.findViewById(R.id.sixhRV);
        sevenRV= (RelativeLayout) view.findViewById(R.id.sevenRV);

        meetingDesc= (TextView) view.findViewById(R.id.meetingDesc);//会议描述
        firstText= (TextView) view.findViewById(R.id.firstText);//文字
        firstContent= (TextView) view.findViewById(R.id.firstContent);//内容
        secondText= (TextView) view.findViewById(R.id.secondText);
        secondContent= (TextView) view.findViewById(R.id.secondContent);
        thirdText= (TextView) view.findViewById(R.id.thirdText);
        thirdContent= (TextView) view.findViewById(R.id.thirdContent);
        forthText= (TextView) view.findViewById(R.id.forthText);
        forthContent= (TextView) view.findViewById(R.id.forthContent);
        fifthText= (TextView) view.findViewById(R.id.fifthText);
        fifthContent= (TextView) view.findViewById(R.id.fifthContent);
        sixthText= (TextView) view.findViewById(R.id.sixthText);
        sixthContent= (TextView) view.findViewById(R.id.sixthContent);
        sevenText= (TextView) view.findViewById(R.id.sevenText);
        sevenContent= (TextView) view.findViewById(R.id.sevenContent);

        ll_null=  view.findViewById(R.id.ll_null);//空
        tvAnnotateClick= (TextView) view.findViewById(R.id.tv_annotate_click);//添加批注

        rv_meetingDesc=  view.findViewById(R.id.rv_meetingDesc);//会议描述
        lv_msg_head= (LinearLayout) view.findViewById(R.id.lv_msg_head);//任务消息
        prompt= (ImageButton) view.findViewById(R.id.prompt);//图标
        processListView= (MyListView) view.findViewById(R.id.processListView);//列表
        startTime= (TextView) view.findViewById(R.id.startTime);//任务开始时间
        endTime= (TextView) view.findViewById(R.id.endTime);//任务结束时间
        roundView= (ProcessViewRoundF) view.findViewById(R.id.roundView);//百分百环
        task_run= (RelativeLayout) view.findViewById(R.id.task_run);
        task_process= (TextView) view.findViewById(R.id.task_process);//进度百分百
        task_close= view.findViewById(R.id.task_close);//关闭
        task_complete= (ImageView) view.findViewById(R.id.task_complete);//完成
        task_percent= (TextView) view.findViewById(R.id.task_percent);//%
        task_status= (TextView) view.findViewById(R.id.task_status);//正常中  延期中
        // Ring width and radius are converted from dp once here; for example, on a 2x density
        // screen they become 160 and 80 pixels.
        widthSmall = UtilsDensity.dip2px(mActivity, 80);
        radius = UtilsDensity.dip2px(mActivity, 40);
        ll_phones= (RelativeLayout) view.findViewById(R.id.ll_phones);
        ll_phones_first= (RelativeLayout) view.findViewById(R.id.ll_phones_first);
        rl_endAward= (RelativeLayout) view.findViewById(R.id.rl_endAward);
        rl_end_note= (RelativeLayout) view.findViewById(R.id.rl_end_note);
        endAward= (TextView) view.findViewById(R.id.endAward);
        endNote= (TextView) view.findViewById(R.id.endNote);
        tvUrge= (TextView) view.findViewById(R.id.tv_urge);//催办
        tvUrge.setOnClickListener(this);
        tvAnnotateClick.setOnClickListener(this);//添加批注
        //评论区域
        view.findViewById(R.id.ll_content).setOnClickListener(this);//空白区域
        // Pressing the keyboard's done key sends the typed text as a note on whichever row
        // impProcessModel currently points to.
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {//发送
                    addComment(impProcessModel, et_comment.getText().toString());
                }
                // Returning false lets the editor keep its default handling of the action after
                // the note request is sent.
                return false;
            }
        });
        // The urge popup is anchored to the urge label, and the type the user picks is passed
        // straight into impUrge.
        pwImportantUrge = new PWImportantUrge(mActivity,tvUrge);
        pwImportantUrge.setSuccessClick(new PWImportantUrge.OnSuccess() {
            @Override
            public void onClick(String type) {
                impUrge(type);
            }
        });
        // The adapter must exist before any load, because the list callback calls
        // notifyDataSetChanged on the animation wrapper built here.
        initAdapter();
        setRightClose(view);
    }

    /**
     * Shows a close icon on the right only when canClose is set; otherwise the icon's visibility
     * is left as the layout defines it.
     */
    private void setRightClose(View view) {
        ImageView imageViewClose= (ImageView) view.findViewById(R.id.iv_right);
        if(canClose){//显示关闭
            imageViewClose.setVisibility(View.VISIBLE);
            imageViewClose.setImageResource(R.drawable.img_web_close);//设置按钮背景
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pops three fragments in a row, so the tap leaves this screen and the two
                    // screens that led to it.
                    mActivity.backFragment();
                    mActivity.backFragment();
                    mActivity.backFragment();
                }
            });
        }
    }

    /**
     * Wraps the plain adapter in a swing-in animation adapter bound to the same list view, so
     * changes must be announced through the wrapper.
     */
    private void initAdapter() {
        adapter=new processAdapter(DataList);
        swingBottomInAnimationAdapter=new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(processListView);
        processListView.setAdapter(swingBottomInAnimationAdapter);
        processListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PWScale pwScale=new PWScale(mActivity,view);
                // The list position indexes DataList directly, so a tapped row opens a scaled
                // popup for that progress entry, and any open comment panel is closed.
                pwScale.showPopAwindow(DataList.get(position));
                ll_comment.setVisibility(View.GONE);
                Utils.hideInputMethod(mActivity, et_comment);
            }
        });
    }

    @Override
    protected void setBack(TextView tvBack) {

    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if(tvTitle!=null) {
            tvTitle.setText(mActivity.getString(R.string.important_detail));
        }
    }

    /**
     * Sets up the header from the task status, then the labelled rows from the task category, and
     * only after that builds the protocols and callbacks that getData uses.
     */
    @Override
    protected void initData() {
        tvUrge.setVisibility(View.VISIBLE);
        // Status "3" (normal), "1" (delayed) and "4" (closed) draw the progress ring in their own
        // colours, "5" (completed) hides the ring and the urge label, and any other value leaves
        // those views as the layout sets them.
        if("3".equals(model.getTaskStatus())){//正常
            task_process.setText(""+model.getTaskProgress());
            task_run.setVisibility(View.VISIBLE);
            task_status.setText("正常中");
            task_close.setVisibility(View.INVISIBLE);
            task_complete.setVisibility(View.INVISIBLE);
            task_percent.setTextColor(mActivity.getResources().getColor(R.color.task_run_text));
            task_status.setTextColor(mActivity.getResources().getColor(R.color.task_run_text));
            task_process.setTextColor(mActivity.getResources().getColor(R.color.task_run_text));
            roundView.setColor(mActivity.getResources().getColor(R.color.task_run_start),
                    mActivity.getResources().getColor(R.color.task_run_end),
                    mActivity.getResources().getColor(R.color.task_run_end),
                    mActivity.getResources().getColor(R.color.jalvero_gray_dark));
            // Same ring call as in the other branches; only the colours set just above differ
            // between normal, delayed and closed.
            roundView.setData("进度", radius, model.getTaskProgress(), -90, 360, widthSmall, false);

        }else if("5".equals(model.getTaskStatus())){//完成
            task_run.setVisibility(View.INVISIBLE);
            task_close.setVisibility(View.INVISIBLE);
            task_complete.setVisibility(View.VISIBLE);
            roundView.setVisibility(View.GONE);
            // A completed task hides the urge action; a closed task does the same below.
            tvUrge.setVisibility(View.GONE);
        }else if("1".equals(model.getTaskStatus())){//延期
            task_process.setText(""+model.getTaskProgress());
            task_run.setVisibility(View.VISIBLE);
            task_status.setText("延期中");
            task_close.setVisibility(View.INVISIBLE);
            task_complete.setVisibility(View.INVISIBLE);
            task_percent.setTextColor(mActivity.getResources().getColor(R.color.task_delay_text));
            task_status.setTextColor(mActivity.getResources().getColor(R.color.task_delay_text));
            task_process.setTextColor(mActivity.getResources().getColor(R.color.task_delay_text));
            roundView.setColor(mActivity.getResources().getColor(R.color.task_delay_start),
                    mActivity.getResources().getColor(R.color.task_delay_end),
                    mActivity.getResources().getColor(R.color.task_delay_end),
                    mActivity.getResources().getColor(R.color.jalvero_gray_dark));
            roundView.setData("进度", radius, model.getTaskProgress(), -90, 360, widthSmall, false);
        }else if("4".equals(model.getTaskStatus())){//关闭
            task_process.setText(""+model.getTaskProgress());
            task_run.setVisibility(View.GONE);
            task_close.setVisibility(View.VISIBLE);
            task_complete.setVisibility(View.GONE);
            tvUrge.setVisibility(View.GONE);
            roundView.setColor(mActivity.getResources().getColor(R.color.task_close_start),
                    mActivity.getResources().getColor(R.color.task_close_end),
                    mActivity.getResources().getColor(R.color.task_close_end),
                    mActivity.getResources().getColor(R.color.jalvero_gray_dark));
            roundView.setData( "进度",radius, model.getTaskProgress(), -90, 360, widthSmall, false);
        }
        // The end-note and end-award rows stay hidden unless their text is non-empty.
        if(!TextUtils.isEmpty(model.getEndNote())){
            endNote.setText(model.getEndNote());
            rl_end_note.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(model.getTaskEndAward())){
            endAward.setText(model.getTaskEndAward());
            rl_endAward.setVisibility(View.VISIBLE);
        }
        // Category "1" is a general task with a boss, manager, tracer and members; "2" and "4"
        // share one layout; every other value is laid out as a meeting.
        if(model.getTaskCatagory().equals("1")){//一般任务
            taskRank.setText(""+model.getTaskRank());
            taskName.setText(""+model.getTaskName());
            taskTitle.setText(""+model.getTaskNumber());
            firstText.setText(getResources().getString(R.string.bossText));
            firstContent.setText(""+model.getTaskBossName());
            secondText.setText(getResources().getString(R.string.managerText));
            String phones=model.getTaskPhones();
            String names=model.getTaskManagerName();
            // Manager names become tappable phone chips in the second row for this category.
            initPhone(phones,names,ll_phones);
            secondContent.setText(""+model.getTaskManagerName());
            thirdText.setText(getResources().getString(R.string.tracerText));
            thirdContent.setText(""+model.getTaskTracerName());
            startTime.setText(""+model.getStartDate());
            endTime.setText(""+model.getEndDate());
            rv_meetingDesc.setVisibility(View.GONE);
            lv_msg_head.setVisibility(View.VISIBLE);
            forthRV.setVisibility(View.GONE);
            sevenRV.setVisibility(View.GONE);
            // Only general tasks make the header and icon open the task popup; the other
            // categories hide the icon.
            rl_task.setOnClickListener(this);//任务标题
            prompt.setOnClickListener(this);//图标点击
            fifthContent.setText(""+model.getTaskMemberName());
            fifthRV.setVisibility(View.VISIBLE);
        }else if(model.getTaskCatagory().equals("2")||model.getTaskCatagory().equals("4")){//协同任务//代管代为任务
            taskRank.setText(""+model.getTaskRank());
            rv_meetingDesc.setVisibility(View.VISIBLE);
            lv_msg_head.setVisibility(View.GONE);
            taskRank.setVisibility(View.VISIBLE);
            prompt.setVisibility(View.GONE);
            sevenRV.setVisibility(View.VISIBLE);
            sevenContent.setText(""+model.getTaskNumber());
            startTime.setText(""+model.getStartDate());
            endTime.setText(""+model.getEndDate());
            firstText.setText(getResources().getString(R.string.managerText));
            firstContent.setText(""+model.getTaskManagerName());
            secondText.setText(getResources().getString(R.string.tracerText));
            String phones=model.getTaskPhones();
            String names=model.getTaskManagerName();
            initPhone(phones,names,ll_phones_first);
            ll_phones_first.setVisibility(View.VISIBLE);
            firstContent.setVisibility(View.GONE);
            secondContent.setVisibility(View.VISIBLE);
            ll_phones.setVisibility(View.GONE);
            secondContent.setText(""+model.getTaskTracerName());
            thirdText.setText(getResources().getString(R.string.memberText));
            thirdContent.setText(""+model.getTaskMemberName());
            forthText.setText(getResources().getString(R.string.helprtText));
            forthContent.setText(""+model.getTaskHelperEname());
            fifthText.setText(getResources().getString(R.string.meetingName));
            fifthContent.setText(""+model.getTaskName());
            sixthText.setText(getResources().getString(R.string.meetingModule));
            sixthContent.setText(""+model.getTaskNumber());
            meetingDesc.setText(""+model.getTaskDesc());
            fifthRV.setVisibility(View.VISIBLE);
        }else{//会议
            lv_msg_head.setVisibility(View.GONE);
            rv_meetingDesc.setVisibility(View.VISIBLE);
            startTime.setText(""+model.getStartDate());
            endTime.setText(""+model.getEndDate());
            meetingDesc.setText(""+model.getTaskName());
            taskTitle.setText(""+model.getTaskNumber());
            firstText.setText(getResources().getString(R.string.reportText));
            firstContent.setText(""+model.getTaskBossName());
            firstText.setVisibility(View.GONE);
            firstContent.setVisibility(View.GONE);
            secondText.setText(getResources().getString(R.string.managerText));
            String phones=model.getTaskPhones();
            String names=model.getTaskManagerName();
            initPhone(phones,names,ll_phones);
            secondContent.setText(""+model.getTaskManagerName());
            thirdText.setText(getResources().getString(R.string.tracerText));
            thirdContent.setText(""+model.getTaskTracerName());
            forthText.setText(getResources().getString(R.string.helprtText));
            forthContent.setText(""+model.getTaskHelper());
            sixhRV.setVisibility(View.GONE);
            sevenRV.setVisibility(View.GONE);
            prompt.setVisibility(View.GONE);
            taskRank.setVisibility(View.GONE);
            taskTitle.setVisibility(View.GONE);
            fifthContent.setText(""+model.getTaskMemberName());
            fifthRV.setVisibility(View.VISIBLE);
        }
        // The protocols and callbacks are rebuilt on each initData call, and getData, impUrge and
        // addComment all depend on them.
        impProcessProtocol=new ImpProcessProtocol(mActivity);
        addCommentPro=new AddCommentProtocol(mActivity);
        impUrgeProtocol=new ImpUrgeProtocol(mActivity);
        // Handles the progress-list load; onStart turns the spinner on, and both outcomes turn it
        // off.
        callback=new IResponseCallback<DataSourceModel<List<ImpProcessModel>>>(){
            @Override
        public void onSuccess(DataSourceModel<List<ImpProcessModel>>ldModel){

            mSwipeLayout.setRefreshing(false);
            // Clearing removes the blank placeholder row the adapter added, so after a load the
            // list holds only server entries.
            DataList.clear();
            DataList.addAll(ldModel.temp);
            UtilsLog.d("====","==size=="+DataList.size());
            // An empty result shows the empty view and the add-note button, which opens the editor
            // with no row selected, so the note goes to the whole task.
            if(DataList==null||DataList.size()==0){
                ll_null.setVisibility(View.VISIBLE);
                tvAnnotateClick.setVisibility(View.VISIBLE);
            }else{
                ll_null.setVisibility(View.GONE);
                tvAnnotateClick.setVisibility(View.GONE);
            }
            swingBottomInAnimationAdapter.notifyDataSetChanged();

        }

            @Override
            public void onFailure(ErrorModel errorModel) {
                mSwipeLayout.setRefreshing(false);
                Toast.makeText(mActivity, "" + errorModel.getRtnMsg(), Toast.LENGTH_SHORT).show();
                // On failure the old rows stay in place. Before any successful load the list still
                // holds the adapter's blank row, so a first-load failure leaves the empty view
                // hidden.
                if (DataList == null || DataList.size() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                    tvAnnotateClick.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                mSwipeLayout.setRefreshing(true);
            }
        };
        // Whether the note succeeds or fails, the input is cleared, the panel and keyboard are
        // closed, and the list is reloaded.
        addCommentCB=new IResponseCallback<DataSourceModel<String>>() {
            @Override
            public void onSuccess(DataSourceModel<String> model) {
                mSwipeLayout.setRefreshing(false);
                et_comment.setText("");
                ll_comment.setVisibility(View.GONE);
                Utils.hideInputMethod(mActivity, et_comment);
                ToastCustom.show(mActivity, mActivity.getString(R.string.note_success));
                getData();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                mSwipeLayout.setRefreshing(false);
                ToastCustom.show(mActivity, errorModel.getRtnMsg());
                et_comment.setText("");
                Utils.hideInputMethod(mActivity,et_comment);
                ll_comment.setVisibility(View.GONE);
                getData();
            }

            @Override
            public void onStart() {
                mSwipeLayout.setRefreshing(true);
            }
        };
        // Urge results only show a toast; onStart is empty, so no spinner appears for this
        // request.
        impUrgeCallBack=new IResponseCallback<DataSourceModel<String>>() {
            @Override
            public void onSuccess(DataSourceModel<String> model) {
                ToastCustom.show(mActivity, "催办成功");
            }

            @Override
            public void onFailure(ErrorModel errorModel)
                {
                    ToastCustom.show(mActivity, errorModel.getRtnMsg());
                }

                @Override
                public void onStart() {

                }
            };

    }

    /**
     * Posts login name, session token, device id and task id to the progress-list URL; the result
     * arrives in callback.
     */
    @Override
    protected void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("tid", model.getId());
        } catch (Exception e) {
        }
        impProcessProtocol.getData(Request.Method.POST, mActivity.getEMTUrl(), jsonObject, callback);
    }

    /**
     * The blank content area closes an open comment panel; the urge label opens the urge popup;
     * the annotate button toggles a whole-task note editor; and the icon and header open the task
     * popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_content:
                if (ll_comment.getVisibility() == View.VISIBLE) {
                    et_comment.setText("");
                    ll_comment.setVisibility(View.GONE);
                    Utils.hideInputMethod(mActivity, et_comment);
                }
                break;
            case R.id.tv_urge:
                pwImportantUrge.showPopAwindow();
                break;

            case R.id.tv_annotate_click:
                // Clearing the target row makes the next note a task-level note sent with line
                // "0".
                impProcessModel=null;
                if (ll_comment.getVisibility() == View.VISIBLE) {
                    Utils.hideInputMethod(mActivity, et_comment);
                    ll_comment.setVisibility(View.GONE);
                    et_comment.clearFocus();
                } else {
                    Utils.hideInputMethod(mActivity);
                    ll_comment.setVisibility(View.VISIBLE);
                    et_comment.setFocusable(true);
                    et_comment.setFocusableInTouchMode(true);
                    et_comment.requestFocus();
                }
                break;
            case R.id.prompt:
            case R.id.rl_task:
                // The popup is built once with the model as it is at that moment and reused on
                // later taps.
                if(model==null)return;
                if(pw==null){
                    pw=new PWCustomVague(mActivity,v,model);
                }pw.showPopAwindow();
                break;
        }

    }

    /**
     * Sends the urge type picked in the popup together with the standard login, token, device and
     * task id fields.
     */
    private void impUrge(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("tid", model.getId());
            jsonObject.put("type",type);
        } catch (Exception e) {
        }
        impUrgeProtocol.getData(Request.Method.POST, mActivity.getEMTIMPURGEUrl(), jsonObject, impUrgeCallBack);
    }
    /**
     * Must be called before the fragment's views are set up, because initData reads this model
     * without a null check.
     */
    public void setData(ImportantModel.ListBean model){
        this.model=model;
    }
    /**
     * This overload also sets canClose, which decides whether the close icon appears when the view
     * is built.
     */
    public void setData(ImportantModel.ListBean model,boolean canClose){
        this.model=model;
        this.canClose=canClose;
    }

    @Override
    public void onRefresh() {
        // The layout is already refreshing when a pull calls this; the callback stops the spinner.
        getData();
    }

    /**
     * The line field ties the note to a progress row, and the note text is encrypted with UtilsAES
     * before sending.
     */
    private void addComment(ImpProcessModel ipmodel, String comment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("tid", model.getId());
            // A null row sends line "0"; for example, a note from the annotate button posts line
            // "0" with the current task id.
            if (ipmodel == null) {
                jsonObject.put("line", "0");
            } else {
                jsonObject.put("line", ipmodel.getId());
            }
            jsonObject.put("note", UtilsAES.aesEncrypt(comment));
        } catch (Exception e) {
        }
        addCommentPro.getData(Request.Method.POST, mActivity.getEMTComment(), jsonObject, addCommentCB);
    }
    /**
     * Builds one tappable contact chip per manager name inside rl and lays the chips out three to
     * a row; an empty names string adds nothing.
     */
    private void initPhone(String phones,String names,RelativeLayout rl){
        UtilsLog.d("phones==="+phones+"=="+names);
        if(TextUtils.isEmpty(names))return;
        String ss[],strsPhones[];
        // Both strings are split only when names holds a comma, so names "A,B" with phones
        // "123,456" gives two chips, and a single name keeps the phones string whole.
        if(names.contains(",")) {
            strsPhones=phones.split(",");
            ss = names.split(",");
        }else{
            strsPhones=new String[]{phones};
            ss = new String[]{names};
        }
        for(int i=0;i<ss.length;i++){
            View view=View.inflate(mActivity, R.layout.include_phones, null);
            ImageView iv_phone= (ImageView) view.findViewById(R.id.iv_phone);
            TextView tv_name= (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(ss[i]);
            // Each name takes the phone at the same index; a name with no matching phone, or a
            // phone that is empty, shorter than 3 characters or fails Utils.isNumeric, is greyed
            // out.
            if(strsPhones!=null&&i<strsPhones.length){
                view.setTag(strsPhones[i]);
                if(TextUtils.isEmpty(strsPhones[i])||strsPhones[i].length()<3||!Utils.isNumeric(strsPhones[i])){//不是有效号码
                    setGray(iv_phone,tv_name);
                }
            }else{
                setGray(iv_phone,tv_name);
            }
            RelativeLayout.LayoutParams ll=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            view.setLayoutParams(ll);
            // Ids start at 1 so that the RIGHT_OF and BELOW rules can refer to earlier chips,
            // because rl.getChildAt(i-1) is the chip added on the previous pass when rl starts
            // empty.
            view.setId(i+1);
            // Chips 1 and 2 sit to the right of the one before them, and chips 3, 6 and so on go
            // below the previous chip with a 10dp gap; for example, five names give rows of 3 and
            // 2.
            if(i%3!=0) {
                View v=rl.getChildAt(i-1);
                ll.addRule(RelativeLayout.RIGHT_OF,v.getId());
                ll.addRule(RelativeLayout.ALIGN_TOP, v.getId());
                view.setLayoutParams(ll);
            }else{
                if(i>0) {
                    View v=rl.getChildAt(i-1);
                    ll.addRule(RelativeLayout.BELOW,v.getId());
                    ll.topMargin=UtilsDensity.dip2px(mActivity, 10);
                    view.setLayoutParams(ll);
                }
            }
            // A tap opens the call dialog only when the chip's tag holds a phone of at least 3
            // characters; otherwise it shows a no-phone toast.
            view.setOnClickListener(new View.OnClickListener() {//打电话
                @Override
                public void onClick(final View view) {
                    if(view.getTag()!=null&&!TextUtils.isEmpty(view.getTag().toString()) && view.getTag().toString().length()>=3){
                        // One call dialog is shared by all chips and is anchored to the first chip
                        // tapped; later taps reuse it with new text.
                        if(pwCall==null){
                            pwCall=new PWCustomMiddle(mActivity,view);
                        }
                        pwCall.setContent(String.format(strsCall[0], tv_name.getText().toString()), strsCall[1]);
                        pwCall.setBtnText(strsCall[2], strsCall[3]);
                        // The listener is replaced on every tap, so confirming (which 0) dials the
                        // number of the chip that opened the dialog.
                        pwCall.setSuccessClick(new PWCustomMiddle.OnSuccess() {
                            @Override
                            public void onClick(int which) {
                                if (which == 0) {
                                    Utils.callPhone(mActivity,view.getTag().toString());
                                }
                            }
                        });
                        pwCall.showPopAwindow();
                    }else{
                        ToastCustom.show(mActivity, mActivity.getString(R.string.hava_no_phone));//没有电话号码
                    }
                }
            });
            // The same params object was already given to the view, so this left margin still
            // applies when the chip is added.
            ll.leftMargin=UtilsDensity.dip2px(mActivity, 10);
            rl.addView(view);
        }
    }

    /**
     * 设置为灰色
     * @param iv_phone
     * @param tv_name
     */
    public void setGray(ImageView iv_phone, TextView tv_name){
        // Marks a contact chip as having no usable number, using the grey phone drawable and
        // background, grey text and tighter padding.
        iv_phone.setImageResource(R.drawable.bg_tab_phone);
        iv_phone.setPadding(UtilsDensity.dip2px(mActivity, -5), 0, 0, 0);
        tv_name.setBackgroundResource(R.drawable.bg_phone_null);
        tv_name.setTextColor(mActivity.getResources().getColor(R.color.jalvero_gray_dark));
        tv_name.setPadding(UtilsDensity.dip2px(mActivity, 2), 0, UtilsDensity.dip2px(mActivity, 10), 0);
    }
    /**
     * Displays the progress entries of the shared DataList, one row per entry, with each row's
     * comment buttons selecting that entry as the note target.
     */
    public class processAdapter extends BaseAdapter{
        List<ImpProcessModel> models=new ArrayList<ImpProcessModel>();
        public  processAdapter(List<ImpProcessModel> models){
            this.models=models;
            // The constructor adds one blank entry to the shared list, so the list shows a single
            // empty row until the first successful load clears it.
            ImpProcessModel imp=new ImpProcessModel();
            this.models.add(imp);
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;

            // A new row view is inflated on every call and a fresh holder is attached to it, so no
            // state carries over from a previous row.
            if(true){//每次都重新创建视图
                viewHolder=new ViewHolder();
                convertView=View.inflate(mActivity,R.layout.item_process,null);
                viewHolder.bossName= (TextView) convertView.findViewById(R.id.bossName);//跟进人
                viewHolder.firstLine= (ImageView) convertView.findViewById(R.id.firstLine);//图标的线
                viewHolder.thirdLine=convertView.findViewById(R.id.thirdLine);//图标的线选择
                viewHolder.processNext= (TextView) convertView.findViewById(R.id.processNext);//下一步计划
                viewHolder.maintainTime= (TextView) convertView.findViewById(R.id.maintainTime);//更新日期
                viewHolder.tvProcessTitle= (TextView) convertView.findViewById(R.id.tv_process_title);//进度内容标题
                viewHolder.processContent= (TextView) convertView.findViewById(R.id.processContent);//进度内容

                viewHolder.tv_comment= (TextView) convertView.findViewById(R.id.tv_comment);//评论
                viewHolder.iv_comment= (ImageView) convertView.findViewById(R.id.iv_comment);//评论按钮
                viewHolder.iv_comment_2= (ImageView) convertView.findViewById(R.id.iv_comment_2);//评论按钮2

                viewHolder.tv_processNext_p= (TextView) convertView.findViewById(R.id.tv_processNext_p);
                convertView.setTag(viewHolder);
            }else{
                viewHolder= (ViewHolder) convertView.getTag();
            }
            // Marked final so the click listeners below can set this entry as the note target.
            final ImpProcessModel ipModel=models.get(position);
            viewHolder.bossName.setText(getResources().getString(R.string.tracerText)+ipModel.getLstupdtuser());//进度跟进人

            viewHolder.iv_comment.setVisibility(View.GONE);
            viewHolder.iv_comment_2.setVisibility(View.GONE);
            // Rows with content show the title and text, with "<br>" turned into newlines, plus
            // the next-step block when a remark exists; canNote "0" hides both comment buttons.
            if(!TextUtils.isEmpty(ipModel.getContent())) {
                viewHolder.tvProcessTitle.setText(getResources().getString(R.string.processContent));//进度内容标题
                viewHolder.tvProcessTitle.setVisibility(View.VISIBLE);
                viewHolder.processContent.setText(ipModel.getContent().replace("<br>", "\n"));//进度内容
                viewHolder.processContent.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(ipModel.getRemark())) {
                    viewHolder.processNext.setText(ipModel.getRemark().replace("<br>", "\n"));//下一步计划
                    viewHolder.processNext.setVisibility(View.VISIBLE);
                    viewHolder.tv_processNext_p.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.processNext.setVisibility(View.GONE);
                    viewHolder.tv_processNext_p.setVisibility(View.GONE);
                }
                // The dark comment button is used on rows with content, and the transparent one on
                // rows without content.
                if(!"0".equals(ipModel.getCanNote())) {//评论权限
                    viewHolder.iv_comment.setVisibility(View.VISIBLE);
                    viewHolder.iv_comment_2.setVisibility(View.GONE);
                }
            }else{//没有任何内容的情况
                viewHolder.tvProcessTitle.setText("");//进度内容标题
                viewHolder.tvProcessTitle.setVisibility(View.GONE);
                viewHolder.processContent.setText("");//进度内容
                viewHolder.processContent.setVisibility(View.GONE);
                //下一步计划
                viewHolder.processNext.setVisibility(View.GONE);
                viewHolder.tv_processNext_p.setVisibility(View.GONE);
                if(!"0".equals(ipModel.getCanNote())) {//评论权限
                    viewHolder.iv_comment.setVisibility(View.GONE);
                    viewHolder.iv_comment_2.setVisibility(View.VISIBLE);
                }
            }


            //消息与评论
            if(!TextUtils.isEmpty(ipModel.getNotes())){
                // Multi-line notes are split on "<br>", each non-empty part is coloured up to its
                // first colon, and the parts are joined back with "<br>" for Html.fromHtml.
                if (ipModel.getNotes().contains("<br>")) {
                    String[] strs = ipModel.getNotes().split("<br>");
                    String str="" ;
                    for (int i = 0; i < strs.length; i++) {
                        if(!TextUtils.isEmpty(strs[i])){
                            // Each non-empty part must contain a colon; "Li:ok" becomes "<font
                            // color=#44C1A5>Li</font>:ok<br>", so the author name is coloured and
                            // the colon and text keep the default colour.
                            str+="<font color=#44C1A5>"+strs[i].substring(0,strs[i].indexOf(":"))+"</font>"+strs[i].substring(strs[i].indexOf(":"))+"<br>";
                        }
                    }
                    // Removes the final 4-character "<br>" so the rendered notes do not end with a
                    // blank line.
                    if(str.endsWith("<br>")){//去掉最后那个换行
                        viewHolder.tv_comment.setText(Html.fromHtml(str.substring(0,str.length()-4)));
                    }else {
                        viewHolder.tv_comment.setText(Html.fromHtml(str));
                    }
                } else {
                    viewHolder.tv_comment.setText(ipModel.getNotes());//进度评论
                }
            }else{
                viewHolder.tv_comment.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(ipModel.getMaintaintime()))
                viewHolder.maintainTime.setText(ipModel.getMaintaintime());//更新日期
            // The connector line under the icon is hidden on the last row, so the timeline ends at
            // the final entry.
            if(position==models.size()-1)
                viewHolder.thirdLine.setVisibility(View.GONE);
            // Both buttons make this row the note target and then toggle the shared comment panel,
            // opening it with focus or closing it along with the keyboard.
            viewHolder.iv_comment.setOnClickListener(new View.OnClickListener() {//深色的点击
                @Override
                public void onClick(View v) {
                    impProcessModel=ipModel;
                    if(ll_comment.getVisibility()==View.VISIBLE) {
                        Utils.hideInputMethod(mActivity, et_comment);
                        ll_comment.setVisibility(View.GONE);
                        et_comment.clearFocus();
                    }else {
                        Utils.hideInputMethod(mActivity);
                        ll_comment.setVisibility(View.VISIBLE);
                        et_comment.setFocusable(true);
                        et_comment.setFocusableInTouchMode(true);
                        et_comment.requestFocus();
                    }
                }
            });
            viewHolder.iv_comment_2.setOnClickListener(new View.OnClickListener() {//透明的点击
                @Override
                public void onClick(View v) {
                    impProcessModel=ipModel;
                    if(ll_comment.getVisibility()==View.VISIBLE) {
                        Utils.hideInputMethod(mActivity, et_comment);
                        ll_comment.setVisibility(View.GONE);
                        et_comment.clearFocus();
                    }else {
                        Utils.hideInputMethod(mActivity);
                        ll_comment.setVisibility(View.VISIBLE);
                        et_comment.setFocusable(true);
                        et_comment.setFocusableInTouchMode(true);
                        et_comment.requestFocus();
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * Holds the views of one progress row; it is set as the row's tag but rebuilt on every getView
     * call.
     */
    public class ViewHolder{
        private ImageView firstLine,iv_comment,iv_comment_2;
        private TextView bossName,processNext,maintainTime,tv_comment,tv_processNext_p,processContent,tvProcessTitle;
        private View thirdLine;

    }
}
