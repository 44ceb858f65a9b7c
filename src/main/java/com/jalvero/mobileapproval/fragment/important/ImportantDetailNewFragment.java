/*
 * Shows the detail screen for one important-task item: a header filled from the
 * ImportantModel.ListBean passed to setData, a pull-to-refresh list of progress records, and
 * actions to favourite, urge, comment and phone the managers. initView binds views and listeners,
 * initData fills the header from the model and builds the request protocols and their callbacks,
 * and getData posts the task id and fetches the progress list into DataList. DataList is the same
 * list object the adapter renders, so callbacks change it in place and then notify the animation
 * wrapper. Comment, favourite and urge requests report back through their own callbacks, which
 * update the panel, icon or toast, and the comment callback reloads the list.
 */
package com.jalvero.mobileapproval.fragment.important;

import android.annotation.SuppressLint;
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
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.http.AddCommentProtocol;
import com.jalvero.mobileapproval.http.CollectProtocol;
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
 * description: 要闻详情
 */
public class ImportantDetailNewFragment extends BaseImportantFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    /**
     * Task being shown, supplied through setData; initData, getData and every request builder
     * dereference it, so it must be set before the view is built.
     */
    private ImportantModel.ListBean model;
    private SwipeRefreshLayout mSwipeLayout;
    private MyListView processListView;
    /**
     * Progress record the next comment is attached to. A row's comment icon sets it to that row;
     * the annotate link clears it to null, which addComment sends as line "0".
     */
    private ImpProcessModel impProcessModel;
    private int radius;
    /**
     * Shared with processAdapter, which keeps this exact list rather than a copy, so the
     * callback's clear and addAll change what the list shows without handing the adapter a new
     * list.
     */
    private List<ImpProcessModel> DataList = new ArrayList<>();
    private processAdapter adapter;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    private TextView taskRank, taskTitle, taskName, firstText, firstContent, secondText,
            secondContent, thirdText, thirdContent, forthText, forthContent, fifthText, fifthContent, sixthText,
            sixthContent, sevenText, sevenContent, meetingDesc, startTime, endTime, tvAnnotateClick, task_percent,
            task_status, task_process, endNote, endAward;
    private RelativeLayout firstRV, secondRV, thirdRV, forthRV, fifthRV, sixhRV, sevenRV, ll_phones, rl_endAward,
            ll_phones_first, rl_end_note, task_run;
    private View ll_null, rv_meetingDesc, task_close, ll_comment, rl_task;
    private LinearLayout lv_msg_head;
    private ImageButton prompt;
    private IResponseCallback<DataSourceModel<List<ImpProcessModel>>> callback;
    private IResponseCallback<DataSourceModel<String>> addCommentCB;
    private IResponseCallback<DataSourceModel<String>> collectCallBack;
    private IResponseCallback<DataSourceModel<String>> delCollectCallBack;
    private IResponseCallback<DataSourceModel<String>> impUrgeCallBack;
    private ImpProcessProtocol impProcessProtocol;
    private AddCommentProtocol addCommentPro;
    private CollectProtocol collectProtocol;
    private CollectProtocol delCollectProtocol;
    private ImpUrgeProtocol impUrgeProtocol;
    private ImageView imFavor, task_complete;
    private RelativeLayout rlFavor;
    private ProcessViewRoundF roundView;
    private PWCustomMiddle pwCall;
    private PWCustomVague pw;
    /**
     * Call-dialog texts used by initPhone: index 0 is a format string taking the person's name, 1
     * is the body, and 2 and 3 are the confirm and cancel button labels.
     */
    private String[] strsCall;
    /**
     * Starts as a raw 80 and is replaced in initView by 80 dp converted to pixels, which is the
     * value initData passes to roundView.
     */
    private int widthSmall = 80;
    private String Url;
    private EditText et_comment;
    private TextView tvUrge;
    private PWImportantUrge pwImportantUrge;
    /**
     * Read once by setRightClose during initView, so it only takes effect when passed to setData
     * before the view is created.
     */
    private boolean canClose = false;
    /**
     * Optional listener told on destroy so the screen underneath can react; it may stay null.
     */
    private ViewOnRefresh viewOnRefresh;
    /**
     * True when the model has no favourite recorded. It chooses between the add and cancel
     * requests on tap, and the two favourite callbacks flip it only after the server confirms.
     */
    private boolean isNoFavor = false;
    private FullDialog fullDialog;

    /**
     * Stores the listener onDestroy calls; a null value simply disables the notification.
     */
    public void setViewRefresh(ViewOnRefresh viewOnRefresh) {
        this.viewOnRefresh = viewOnRefresh;
    }

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_important_msg_new;
    }

    @Override
    public void onDestroy() {
        // The listener gets 0 before the base class tears down, so it runs while this fragment's
        // fields are still in place.
        if (null != viewOnRefresh) viewOnRefresh.onRefresh(0);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Single click handler for the content area, the task header, the favourite button, the
        // annotate link and the urge link; each case leaves the comment panel state consistent
        // with what the user tapped.
        switch (v.getId()) {
            case R.id.ll_content:
                // Tapping the content area dismisses an open comment panel and discards the typed
                // text. When the panel is already hidden nothing happens.
                if (ll_comment.getVisibility() == View.VISIBLE) {
                    et_comment.setText("");
                    ll_comment.setVisibility(View.GONE);
                    Utils.hideInputMethod(mActivity, et_comment);
                }
                break;
            case R.id.prompt:
            case R.id.rl_task:
                // These ids are only given this listener in the category "1" branch of initData,
                // and the null guard keeps a tap from running before a model exists.
                if (null == model) return;

                // The popup is built once, anchored to the first view tapped and holding the model
                // at that moment; later taps reuse it.
                if (null == pw)
                    pw = new PWCustomVague(mActivity, v, model);

                pw.showPopAwindow();
                break;
            case R.id.rl_favor:
                // The request is chosen by the current flag, and the flag itself changes only in
                // the matching success callback, so a failed request leaves both icon and flag as
                // they were.
                if (isNoFavor) collect();
                else collectDel();

                break;
            case R.id.tv_annotate_click:
                // Clearing the target row means a comment entered from this link is sent as a
                // task-level note with line "0".
                impProcessModel = null;
                if (ll_comment.getVisibility() == View.VISIBLE) {
                    Utils.hideInputMethod(mActivity, et_comment);
                    ll_comment.setVisibility(View.GONE);
                    et_comment.clearFocus();
                } else {
                    // The keyboard is hidden before the panel opens, then focus is requested so
                    // the edit field becomes active; the focusable flags are set first because
                    // requestFocus has no effect on an unfocusable view.
                    Utils.hideInputMethod(mActivity);
                    ll_comment.setVisibility(View.VISIBLE);
                    et_comment.setFocusable(true);
                    et_comment.setFocusableInTouchMode(true);
                    et_comment.requestFocus();

                }
                break;
            case R.id.tv_urge:
                // The urge popup is created in initView; its success handler calls impUrge with
                // the chosen content.
                pwImportantUrge.showPopAwindow();
                break;
        }
    }


    @Override
    protected void initView(View view) {
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The spinner scales in as it appears and stops 390 pixels from the top of the layout.
        mSwipeLayout.setProgressViewEndTarget(true, 390);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_light);

        // Resolved once here so each phone entry's click handler can reuse them without another
        // lookup.
        strsCall = new String[]{mActivity.getString(R.string.pw_call_title_name),
                mActivity.getString(R.string.pw_call_content),
                mActivity.getString(R.string.ok_text),
                mActivity.getString(R.string.cancel_text)};


        rl_task = view.findViewById(R.id.rl_task);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        ll_comment = view.findViewById(R.id.ll_comment);
        taskRank = (TextView) view.findViewById(R.id.taskRank);
        taskName = (TextView) view.findViewById(R.id.taskName);
        taskTitle = (TextView) view.findViewById(R.id.taskTitle);
        firstRV = (RelativeLayout) view.findViewById(R.id.firstRV);
        secondRV = (RelativeLayout) view.findViewById(R.id.secondRV);
        thirdRV = (RelativeLayout) view.findViewById(R.id.thirdRV);
        forthRV = (RelativeLayout) view.findViewById(R.id.forthRV);
        fifthRV = (RelativeLayout) view.findViewById(R.id.fifthRV);
        sixhRV = (RelativeLayout) view.findViewById(R.id.sixhRV);
        sevenRV = (RelativeLayout) view.findViewById(R.id.sevenRV);
        meetingDesc = (TextView) view.findViewById(R.id.meetingDesc);
        rlFavor = (RelativeLayout) view.findViewById(R.id.rl_favor);
        imFavor = (ImageView) view.findViewById(R.id.img_favor);

        firstText = (TextView) view.findViewById(R.id.firstText);
        firstContent = (TextView) view.findViewById(R.id.firstContent);
        secondText = (TextView) view.findViewById(R.id.secondText);
        secondContent = (TextView) view.findViewById(R.id.secondContent);
        thirdText = (TextView) view.findViewById(R.id.thirdText);
        thirdContent = (TextView) view.findViewById(R.id.thirdContent);
        forthText = (TextView) view.findViewById(R.id.forthText);
        forthContent = (TextView) view.findViewById(R.id.forthContent);
        fifthText = (TextView) view.findViewById(R.id.fifthText);
        fifthContent = (TextView) view.findViewById(R.id.fifthContent);
        sixthText = (TextView) view.findViewById(R.id.sixthText);
        sixthContent = (TextView) view.findViewById(R.id.sixthContent);
        sevenText = (TextView) view.findViewById(R.id.sevenText);
        sevenContent = (TextView) view.findViewById(R.id.sevenContent);
        ll_null = view.findViewById(R.id.ll_null);
        tvAnnotateClick = (TextView) view.findViewById(R.id.tv_annotate_click);
        rv_meetingDesc = view.findViewById(R.id.rv_meetingDesc);
        lv_msg_head = (LinearLayout) view.findViewById(R.id.lv_msg_head);
        prompt = (ImageButton) view.findViewById(R.id.prompt);
        processListView = (MyListView) view.findViewById(R.id.processListView);
        startTime = (TextView) view.findViewById(R.id.startTime);
        endTime = (TextView) view.findViewById(R.id.endTime);
        roundView = (ProcessViewRoundF) view.findViewById(R.id.roundView);
        task_run = (RelativeLayout) view.findViewById(R.id.task_run);
        task_process = (TextView) view.findViewById(R.id.task_process);
        task_close = view.findViewById(R.id.task_close);
        task_complete = (ImageView) view.findViewById(R.id.task_complete);
        task_percent = (TextView) view.findViewById(R.id.task_percent);
        task_status = (TextView) view.findViewById(R.id.task_status);
        // Pixel sizes for the progress ring, computed from dp values so the ring matches across
        // screen densities; initData relies on them being set by this point.
        widthSmall = UtilsDensity.dip2px(mActivity, 80);
        radius = UtilsDensity.dip2px(mActivity, 40);
        ll_phones = (RelativeLayout) view.findViewById(R.id.ll_phones);
        ll_phones_first = (RelativeLayout) view.findViewById(R.id.ll_phones_first);
        rl_endAward = (RelativeLayout) view.findViewById(R.id.rl_endAward);
        rl_end_note = (RelativeLayout) view.findViewById(R.id.rl_end_note);
        endAward = (TextView) view.findViewById(R.id.endAward);
        endNote = (TextView) view.findViewById(R.id.endNote);
        tvUrge = (TextView) view.findViewById(R.id.tv_urge);
        tvUrge.setOnClickListener(this);
        tvAnnotateClick.setOnClickListener(this);
        view.findViewById(R.id.ll_content).setOnClickListener(this);
        // Pressing Done sends the typed text as a comment on whichever row impProcessModel names.
        // Returning false lets the keyboard keep its default Done handling as well.
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addComment(impProcessModel, et_comment.getText().toString());
                }
                return false;
            }
        });
        pwImportantUrge = new PWImportantUrge(mActivity, tvUrge);
        // The urge popup passes back the content the user picked, and it becomes the type field of
        // the urge request.
        pwImportantUrge.setSuccessClick(new PWImportantUrge.OnSuccess() {
            @Override
            public void onClick(String content) {
                impUrge(content);
            }
        });
        rlFavor.setOnClickListener(this);

        // The adapter must exist before any data arrives, since the list callback notifies
        // swingBottomInAnimationAdapter directly.
        initAdapter();
        setRightClose(view);
    }

    /**
     * Shows a close icon that pops this fragment only when setData was given canClose true;
     * otherwise the icon is left as the layout declares it.
     */
    private void setRightClose(View view) {
        ImageView imageViewClose = (ImageView) view.findViewById(R.id.iv_right);
        if (canClose) {
            imageViewClose.setVisibility(View.VISIBLE);
            imageViewClose.setImageResource(R.drawable.img_web_close);
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.backFragment();
                }
            });
        }
    }

    private void initAdapter() {
        // Building the adapter appends one empty placeholder record to DataList, so the list shows
        // a row before the first load finishes.
        adapter = new processAdapter(DataList);
        // The list is given the animation wrapper rather than the adapter itself, which is why
        // data changes are reported through swingBottomInAnimationAdapter.
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(processListView);
        processListView.setAdapter(swingBottomInAnimationAdapter);
        processListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap builds a new scale popup for the tapped record and closes any open
                // comment panel so the two do not overlap.
                PWScale pwScale = new PWScale(mActivity, view);
                pwScale.showPopAwindow(DataList.get(position));
                ll_comment.setVisibility(View.GONE);
                Utils.hideInputMethod(mActivity, et_comment);
            }
        });
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        // Made visible here and then hidden again by the status branches that do not offer urging,
        // status "5" and status "4".
        tvUrge.setVisibility(View.VISIBLE);
        // An empty favourite value, null included, counts as not favourited. That sets the
        // starting icon and which request the favourite tap sends.
        isNoFavor = TextUtils.isEmpty(model.getMyFavor());
        if (isNoFavor) imFavor.setImageResource(R.drawable.ic_1favor_sel);
        else imFavor.setImageResource(R.drawable.ic_bfavor);
        // Status "3", "1" and "4" fill the progress text and ring, each with its own colour set.
        // Status "5" hides the ring and shows the completion image. Any other value leaves the
        // layout defaults untouched.
        if ("3".equals(model.getTaskStatus())) {
            // Appending an empty string turns the progress value into text, so setText gets a
            // string and not a resource id.
            task_process.setText(model.getTaskProgress() + "");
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
            // The radius and widthSmall pixel values from initView set the ring size, and the same
            // call is repeated in the status "1" and "4" branches with only the colours changing.
            roundView.setData("进度", radius, model.getTaskProgress(), -90, 360, widthSmall, false);

        } else if ("5".equals(model.getTaskStatus())) {
            task_run.setVisibility(View.INVISIBLE);
            task_close.setVisibility(View.INVISIBLE);
            task_complete.setVisibility(View.VISIBLE);
            roundView.setVisibility(View.GONE);
            tvUrge.setVisibility(View.GONE);
        } else if ("1".equals(model.getTaskStatus())) {
            task_process.setText(model.getTaskProgress() + "");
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
        } else if ("4".equals(model.getTaskStatus())) {
            task_process.setText(model.getTaskProgress() + "");
            task_run.setVisibility(View.GONE);
            task_close.setVisibility(View.VISIBLE);
            task_complete.setVisibility(View.GONE);
            tvUrge.setVisibility(View.GONE);
            roundView.setColor(mActivity.getResources().getColor(R.color.task_close_start),
                    mActivity.getResources().getColor(R.color.task_close_end),
                    mActivity.getResources().getColor(R.color.task_close_end),
                    mActivity.getResources().getColor(R.color.jalvero_gray_dark));
            roundView.setData("进度", radius, model.getTaskProgress(), -90, 360, widthSmall, false);
        }

        // The end note and end award rows appear only when the model has text for them; nothing
        // here hides them again, so they stay as the layout set them when the text is empty.
        if (!TextUtils.isEmpty(model.getEndNote())) {
            endNote.setText(model.getEndNote());
            rl_end_note.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(model.getTaskEndAward())) {
            endAward.setText(model.getTaskEndAward());
            rl_endAward.setVisibility(View.VISIBLE);
        }

        // Category "1" uses the header block and wires up the header tap. Categories "2" and "4"
        // use the meeting description block with an extra row. Any other value uses the
        // description block with fewer rows. equals is called on the category, so it must not be
        // null.
        if (model.getTaskCatagory().equals("1")) {
            taskRank.setText(model.getTaskRank() + "");
            taskName.setText(model.getTaskName() + "");
            taskTitle.setText(model.getTaskNumber() + "");
            firstText.setText(getResources().getString(R.string.bossText));
            firstContent.setText(model.getTaskBossName() + "");
            secondText.setText(getResources().getString(R.string.managerText));
            String phones = model.getTaskPhones();
            String names = model.getTaskManagerName();
            // Manager names and phones become tappable entries inside ll_phones. initPhone appends
            // views, so the container is expected to start empty.
            initPhone(phones, names, ll_phones);
            secondContent.setText(model.getTaskManagerName() + "");
            thirdText.setText(getResources().getString(R.string.tracerText));
            thirdContent.setText(model.getTaskTracerName() + "");
            startTime.setText(model.getStartDate() + "");
            endTime.setText(model.getEndDate() + "");
            rv_meetingDesc.setVisibility(View.GONE);
            lv_msg_head.setVisibility(View.VISIBLE);
            forthRV.setVisibility(View.GONE);
            sevenRV.setVisibility(View.GONE);

            // Only this branch attaches the header and prompt listeners, so the popup cases in
            // onClick are reachable only for category "1".
            rl_task.setOnClickListener(this);
            prompt.setOnClickListener(this);
            fifthContent.setText(model.getTaskMemberName() + "");
            fifthRV.setVisibility(View.VISIBLE);
        } else if (model.getTaskCatagory().equals("2") || model.getTaskCatagory().equals("4")) {
            taskRank.setText(model.getTaskRank() + "");
            rv_meetingDesc.setVisibility(View.VISIBLE);
            lv_msg_head.setVisibility(View.GONE);
            taskRank.setVisibility(View.VISIBLE);
            prompt.setVisibility(View.GONE);
            sevenRV.setVisibility(View.VISIBLE);
            sevenContent.setText(model.getTaskNumber() + "");

            startTime.setText(model.getStartDate() + "");
            endTime.setText(model.getEndDate() + "");
            firstText.setText(getResources().getString(R.string.managerText));
            firstContent.setText(model.getTaskManagerName() + "");
            secondText.setText(getResources().getString(R.string.tracerText));
            String phones = model.getTaskPhones();
            String names = model.getTaskManagerName();
            initPhone(phones, names, ll_phones_first);
            ll_phones_first.setVisibility(View.VISIBLE);

            firstContent.setVisibility(View.GONE);
            secondContent.setVisibility(View.VISIBLE);
            ll_phones.setVisibility(View.GONE);
            secondContent.setText(model.getTaskTracerName() + "");
            thirdText.setText(getResources().getString(R.string.memberText));
            thirdContent.setText(model.getTaskMemberName() + "");
            forthText.setText(getResources().getString(R.string.helprtText));
            forthContent.setText(model.getTaskHelperEname() + "");
            fifthText.setText(getResources().getString(R.string.meetingName));
            fifthContent.setText(model.getTaskName() + "");
            sixthText.setText(getResources().getString(R.string.meetingModule));
            sixthContent.setText(model.getTaskNumber() + "");
            meetingDesc.setText(model.getTaskDesc() + "");

            fifthRV.setVisibility(View.VISIBLE);
        } else {
            lv_msg_head.setVisibility(View.GONE);
            rv_meetingDesc.setVisibility(View.VISIBLE);

            startTime.setText(model.getStartDate() + "");
            endTime.setText(model.getEndDate() + "");
            meetingDesc.setText(model.getTaskName() + "");
            taskTitle.setText(model.getTaskNumber() + "");
            firstText.setText(getResources().getString(R.string.reportText));
            firstContent.setText(model.getTaskBossName() + "");
            firstText.setVisibility(View.GONE);
            firstContent.setVisibility(View.GONE);
            secondText.setText(getResources().getString(R.string.managerText));
            String phones = model.getTaskPhones();
            String names = model.getTaskManagerName();
            initPhone(phones, names, ll_phones);
            secondContent.setText(model.getTaskManagerName() + "");
            thirdText.setText(getResources().getString(R.string.tracerText));
            thirdContent.setText(model.getTaskTracerName() + "");
            forthText.setText(getResources().getString(R.string.helprtText));
            forthContent.setText(model.getTaskHelper() + "");
            sixhRV.setVisibility(View.GONE);
            sevenRV.setVisibility(View.GONE);
            prompt.setVisibility(View.GONE);
            taskRank.setVisibility(View.GONE);
            taskTitle.setVisibility(View.GONE);
            fifthContent.setText(model.getTaskMemberName() + "");
            fifthRV.setVisibility(View.VISIBLE);
        }

        // A separate CollectProtocol serves add and cancel, so each request path has its own
        // protocol object alongside its own callback.
        impProcessProtocol = new ImpProcessProtocol(mActivity);
        addCommentPro = new AddCommentProtocol(mActivity);
        collectProtocol = new CollectProtocol(mActivity);
        delCollectProtocol = new CollectProtocol(mActivity);
        impUrgeProtocol = new ImpUrgeProtocol(mActivity);
        // Callback for the progress list: onStart shows the spinner, and both outcomes stop it
        // before updating the list or the empty view.
        callback = new IResponseCallback<DataSourceModel<List<ImpProcessModel>>>() {

            @Override
            public void onSuccess(DataSourceModel<List<ImpProcessModel>> ldModel) {
                mSwipeLayout.setRefreshing(false);
                // Clearing also removes the placeholder row the adapter added. After that the list
                // holds exactly the server's records, in the server's order.
                DataList.clear();
                DataList.addAll(ldModel.temp);
                UtilsLog.d("====", "==size==" + DataList.size());
                // An empty result shows the empty view and the annotate link, so a task-level
                // comment can still be added when there are no records.
                if (null == DataList || DataList.size() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                    tvAnnotateClick.setVisibility(View.VISIBLE);
                } else {
                    ll_null.setVisibility(View.GONE);
                    tvAnnotateClick.setVisibility(View.GONE);
                }
                swingBottomInAnimationAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                mSwipeLayout.setRefreshing(false);
                Toast.makeText(mActivity, "" + errorModel.getRtnMsg(), Toast.LENGTH_SHORT).show();
                // On failure the rows already shown are kept. Before any successful load DataList
                // still holds the placeholder, so its size is 1 and the empty view is left as it
                // was.
                if (null == DataList || DataList.size() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                    tvAnnotateClick.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                mSwipeLayout.setRefreshing(true);
            }
        };

        // Comment callback: whether the post succeeds or fails, it closes the panel, clears the
        // text and reloads the list, so the rows always match the server afterwards.
        addCommentCB = new IResponseCallback<DataSourceModel<String>>() {

            @Override
            public void onSuccess(DataSourceModel<String> result) {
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
                Utils.hideInputMethod(mActivity, et_comment);
                ll_comment.setVisibility(View.GONE);
                getData();
            }

            @Override
            public void onStart() {
                mSwipeLayout.setRefreshing(true);
            }
        };

        // Urge callback: it only shows a toast, with a fixed success message or the server's
        // message, and changes no state.
        impUrgeCallBack = new IResponseCallback<DataSourceModel<String>>() {

            @Override
            public void onSuccess(DataSourceModel<String> result) {
                ToastCustom.show(mActivity, "催办成功");
            }

            @Override
            public void onFailure(ErrorModel errorModel) {

                ToastCustom.show(mActivity, errorModel.getRtnMsg());
            }

            @Override
            public void onStart() {

            }
        };

        // After a successful add, the flag is set to false and the favourite icon switched, so the
        // next tap sends the cancel request.
        collectCallBack = new IResponseCallback<DataSourceModel<String>>() {

            @Override
            public void onSuccess(DataSourceModel<String> stringDataSourceModel) {

                isNoFavor = false;
                imFavor.setImageResource(R.drawable.ic_bfavor);

            }

            @Override
            public void onFailure(ErrorModel errorModel) {

                ToastCustom.show(mActivity, errorModel.getRtnMsg());
            }

            @Override
            public void onStart() {

            }
        };

        // After a successful cancel, the flag returns to true and the unfavourited icon is
        // restored, so the next tap sends the add request again.
        delCollectCallBack = new IResponseCallback<DataSourceModel<String>>() {

            @Override
            public void onSuccess(DataSourceModel<String> stringDataSourceModel) {

                isNoFavor = true;
                imFavor.setImageResource(R.drawable.ic_1favor_sel);
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                ToastCustom.show(mActivity, errorModel.getRtnMsg());
            }

            @Override
            public void onStart() {

            }
        };
    }

    @Override
    protected void getData() {
        // The request body holds the stored login name and session id, the device id and the task
        // id under "tid". The same first three fields open every request this class sends.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("tid", model.getId());
        } catch (Exception e) {
        }
        // The response is handled by callback, which replaces DataList's contents. Both the pull
        // gesture and the comment callback call this method.
        impProcessProtocol.getData(Request.Method.POST, MainActivity.SERVER_URL_EMT, jsonObject, callback);
    }

    /**
     * Adds the task to the user's favourites. The task id goes under "taskId" here, not "tid" as
     * in the list and comment requests.
     */
    private void collect() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("taskId", model.getId());
        } catch (Exception e) {
        }
        collectProtocol.getData(Request.Method.POST, MainActivity.EMTAddMYFavour, jsonObject, collectCallBack);
    }

    /**
     * Cancels the favourite, using the same body as collect but a different endpoint and its own
     * protocol and callback.
     */
    private void collectDel() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("taskId", model.getId());
        } catch (Exception e) {
        }
        delCollectProtocol.getData(Request.Method.POST, MainActivity.EMTCancelMYFavour, jsonObject, delCollectCallBack);
    }

    /**
     * Sends an urge for this task; type is the content the urge popup passed back.
     */
    private void impUrge(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("tid", model.getId());
            jsonObject.put("type", type);
        } catch (Exception e) {
        }
        impUrgeProtocol.getData(Request.Method.POST, MainActivity.SERVER_URL_IMP_URGE, jsonObject, impUrgeCallBack);
    }

    /**
     * Sets the important-detail title string, or does nothing when the title view is null.
     */
    @Override
    protected void setTitle(TextView tvTitle) {
        if (null != tvTitle) {
            tvTitle.setText(mActivity.getString(R.string.important_detail));
        }
    }

    /**
     * Back navigation binds the inherited tv_back field rather than the tvBack parameter, and pops
     * this fragment from the activity.
     */
    @Override
    protected void setBack(TextView tvBack) {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.backFragment();
            }
        });
    }

    /**
     * Sets only the model; canClose keeps its current value, which is false unless the other
     * overload set it.
     */
    public void setData(ImportantModel.ListBean model) {
        this.model = model;
    }

    /**
     * Both values must be given before the view is created, since initView reads canClose and
     * initData reads the model.
     */
    public void setData(ImportantModel.ListBean model, boolean canClose) {
        this.model = model;
        this.canClose = canClose;
    }

    @Override
    public void onRefresh() {
        // The layout is already refreshing when a pull calls this; the callback stops the spinner.
        getData();
    }

    /**
     * Holds one progress row's views. Rows are inflated fresh every time, so it is attached as the
     * tag but never read back.
     */
    public class ViewHolder {
        private TextView bossName, processNext, maintainTime, tvProcessTitle, processContent,
                tv_comment, tv_processNext_p;
        private ImageView firstLine, iv_comment, iv_comment_2;
        private View thirdLine;
    }

    /**
     * Posts a comment on the task. line is the target record's id, or "0" when no record is
     * chosen, and the note text is encrypted with UtilsAES before it is added.
     */
    private void addComment(ImpProcessModel ipmodel, String comment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("tid", model.getId());
            if (null == ipmodel) {
                jsonObject.put("line", "0");
            } else {
                jsonObject.put("line", ipmodel.getId());
            }
            jsonObject.put("note", UtilsAES.aesEncrypt(comment));
        } catch (Exception e) {
        }
        addCommentPro.getData(Request.Method.POST, MainActivity.SERVER_URL_EMT_COMMENT, jsonObject, addCommentCB);
    }

    /**
     * Renders the progress records. Every row shows the updater, the content and remark with
     * "<br>" turned into line breaks, the formatted notes and the maintenance time, plus comment
     * icons that target that row.
     */
    public class processAdapter extends BaseAdapter {
        List<ImpProcessModel> models = new ArrayList<ImpProcessModel>();

        /**
         * Keeps the caller's list itself and appends an empty record, so the list count is 1
         * before any data is loaded.
         */
        public processAdapter(List<ImpProcessModel> models) {
            this.models = models;
            this.models.add(new ImpProcessModel());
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // rows are always inflated fresh, since visibilities set below are never reset
            if (true) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_process, null);
                viewHolder.bossName = (TextView) convertView.findViewById(R.id.bossName);
                viewHolder.firstLine = (ImageView) convertView.findViewById(R.id.firstLine);
                viewHolder.thirdLine = convertView.findViewById(R.id.thirdLine);
                viewHolder.processNext = (TextView) convertView.findViewById(R.id.processNext);
                viewHolder.maintainTime = (TextView) convertView.findViewById(R.id.maintainTime);
                viewHolder.tvProcessTitle = (TextView) convertView.findViewById(R.id.tv_process_title);
                viewHolder.processContent = (TextView) convertView.findViewById(R.id.processContent);
                viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                viewHolder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
                viewHolder.iv_comment_2 = (ImageView) convertView.findViewById(R.id.iv_comment_2);
                viewHolder.tv_processNext_p = (TextView) convertView.findViewById(R.id.tv_processNext_p);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The record is captured as final so the row's comment icons can target it when
            // tapped.
            final ImpProcessModel ipModel = models.get(position);
            viewHolder.bossName.setText(getResources().getString(R.string.tracerText) + ipModel.getLstupdtuser());
            // Both comment icons start hidden. One of them is shown only when canNote is anything
            // but "0": iv_comment for rows with content and iv_comment_2 for rows without.
            viewHolder.iv_comment.setVisibility(View.GONE);
            viewHolder.iv_comment_2.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(ipModel.getContent())) {
                viewHolder.tvProcessTitle.setText(getResources().getString(R.string.processContent));
                viewHolder.tvProcessTitle.setVisibility(View.VISIBLE);
                // Server text uses "<br>" for line breaks. Replacing it with a newline lets the
                // plain TextView wrap lines without parsing HTML.
                viewHolder.processContent.setText(ipModel.getContent().replace("<br>", "\n"));
                viewHolder.processContent.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(ipModel.getRemark())) {
                    viewHolder.processNext.setText(ipModel.getRemark().replace("<br>", "\n"));
                    viewHolder.processNext.setVisibility(View.VISIBLE);
                    viewHolder.tv_processNext_p.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.processNext.setVisibility(View.GONE);
                    viewHolder.tv_processNext_p.setVisibility(View.GONE);
                }
                // A null canNote also passes this check, so only an explicit "0" stops commenting
                // on the row.
                if (!"0".equals(ipModel.getCanNote())) {
                    viewHolder.iv_comment.setVisibility(View.VISIBLE);
                    viewHolder.iv_comment_2.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvProcessTitle.setText("");
                viewHolder.tvProcessTitle.setVisibility(View.GONE);
                viewHolder.processContent.setText("");
                viewHolder.processContent.setVisibility(View.GONE);
                viewHolder.processNext.setVisibility(View.GONE);
                viewHolder.tv_processNext_p.setVisibility(View.GONE);
                if (!"0".equals(ipModel.getCanNote())) {
                    viewHolder.iv_comment.setVisibility(View.GONE);
                    viewHolder.iv_comment_2.setVisibility(View.VISIBLE);
                }
            }
            // Notes with "<br>" become HTML. Each segment's text before its first ASCII colon, or
            // its first full-width colon if there is no ASCII one, is coloured, and segments with
            // neither colon are dropped. For example "Ann: ok<br>Bob：fine" becomes the coloured
            // name "Ann" followed by ": ok", a break, then the coloured "Bob" followed by "：fine".
            // Notes without "<br>" are shown as plain text.
            if (!TextUtils.isEmpty(ipModel.getNotes())) {
                if (ipModel.getNotes().contains("<br>")) {
                    String[] strs = ipModel.getNotes().split("<br>");
                    String str = "";
                    for (int i = 0; i < strs.length; i++) {
                        if (!TextUtils.isEmpty(strs[i])) {
                            if (strs[i].contains(":")) {
                                str += "<font color=#44C1A5>" + strs[i].substring(0, strs[i].indexOf(":")) + "</font>" + strs[i].substring(strs[i].indexOf(":")) + "<br>";
                            } else if (strs[i].contains("：")) {
                                str += "<font color=#44C1A5>" + strs[i].substring(0, strs[i].indexOf("：")) + "</font>" + strs[i].substring(strs[i].indexOf("：")) + "<br>";
                            }
                        }
                    }
                    // Each kept segment adds a trailing "<br>", so the final one, 4 characters
                    // long, is cut off to avoid a blank last line.
                    if (str.endsWith("<br>")) {
                        viewHolder.tv_comment.setText(Html.fromHtml(str.substring(0, str.length() - 4)));
                    } else
                        viewHolder.tv_comment.setText(Html.fromHtml(str));

                } else {
                    viewHolder.tv_comment.setText(ipModel.getNotes());
                }
            } else {
                viewHolder.tv_comment.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(ipModel.getMaintaintime()))
                viewHolder.maintainTime.setText(ipModel.getMaintaintime());
            // The connecting line under the last row is hidden so the timeline ends at the final
            // record.
            if (position == models.size() - 1)
                viewHolder.thirdLine.setVisibility(View.GONE);

            // Tapping either icon sets this row as the comment target even when the tap only
            // closes an open panel, so the next Done uses this row's id as line.
            viewHolder.iv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    impProcessModel = ipModel;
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
                }
            });

            viewHolder.iv_comment_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    impProcessModel = ipModel;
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
                }
            });

            return convertView;
        }
    }

    /**
     * Builds one tappable entry per manager name inside rl, placing three per row. Each entry
     * carries its phone as the tag and is greyed out when the phone is missing, shorter than 3
     * characters or not numeric.
     */
    private void initPhone(String phones, String names, RelativeLayout rl) {
        UtilsLog.d("phones===" + phones + "==" + names);

        if (!TextUtils.isEmpty(names)) {
            String[] ss;
            String[] strsPhones;
            // Comma-separated names are paired with comma-separated phones by index. For names
            // "A,B,C" and phones "1234,5678", C has no phone, so it is greyed and left untagged.
            // With a single name the whole phone string is used as is, even when it is null.
            if (names.contains(",")) {
                strsPhones = phones == null ? null : phones.split(",");
                ss = names.split(",");
            } else {
                strsPhones = new String[]{phones};
                ss = new String[]{names};
            }

            for (int i = 0; i < ss.length; i++) {
                View view = View.inflate(mActivity, R.layout.include_phones, null);
                final ImageView iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
                final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_name.setText(ss[i]);
                if (null != strsPhones && i < strsPhones.length) {
                    view.setTag(strsPhones[i]);

                    if (TextUtils.isEmpty(strsPhones[i]) || strsPhones[i].length() < 3 || !Utils.isNumeric(strsPhones[i])) {
                        setGray(iv_phone, tv_name);
                    }
                } else {
                    setGray(iv_phone, tv_name);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                // Ids 1, 2, 3 and so on let later entries refer to earlier ones in RelativeLayout
                // rules. getChildAt(i - 1) assumes rl had no children before this loop.
                view.setId(i + 1);
                // Placement for five names: entries 0, 1 and 2 share the first row, each right of
                // and top-aligned with the previous one; entry 3 goes below entry 2 with a 10 dp
                // gap and starts at the left edge; entry 4 sits right of entry 3.
                if (i % 3 != 0) {
                    View v = rl.getChildAt(i - 1);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, v.getId());
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, v.getId());
                    view.setLayoutParams(layoutParams);
                } else {
                    if (i > 0) {
                        View v = rl.getChildAt(i - 1);
                        layoutParams.addRule(RelativeLayout.BELOW, v.getId());
                        layoutParams.topMargin = UtilsDensity.dip2px(mActivity, 10);
                        view.setLayoutParams(layoutParams);
                    }
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Only the tag is checked here: a tag of 3 or more characters opens the
                        // call dialog, and anything else shows the no-phone toast. The numeric
                        // test used for greying plays no part in this check.
                        if (null != v.getTag() && !TextUtils.isEmpty(v.getTag().toString()) && v.getTag().toString().length() >= 3) {
                            // The dialog is created once, anchored to the first entry tapped. Its
                            // text and success handler are replaced on every tap, so the call
                            // always uses the tapped entry's tag.
                            if (null == pwCall) pwCall = new PWCustomMiddle(mActivity, v);
                            pwCall.setContent(String.format(strsCall[0], tv_name.getText().toString()), strsCall[1]);
                            pwCall.setBtnText(strsCall[2], strsCall[3]);
                            pwCall.setSuccessClick(new PWCustomMiddle.OnSuccess() {
                                @Override
                                public void onClick(int which) {
                                    // Index 0 is the confirm button, the one given strsCall[2];
                                    // any other index closes the dialog without calling.
                                    if (0 == which) Utils.callPhone(mActivity, v.getTag().toString());
                                }
                            });
                            pwCall.showPopAwindow();
                        } else
                            ToastCustom.show(mActivity, mActivity.getString(R.string.hava_no_phone));

                    }
                });

                // Applied to layoutParams, which the view already holds, so the margin still takes
                // effect when the view is added below.
                layoutParams.leftMargin = UtilsDensity.dip2px(mActivity, 10);
                rl.addView(view);
            }
        }
    }

    /**
     * Marks an entry as having no usable phone by changing its icon, background and text colour.
     * The negative left padding shifts the icon 5 dp to the left.
     */
    public void setGray(ImageView iv_phone, TextView tv_name) {
        iv_phone.setImageResource(R.drawable.bg_tab_phone);
        iv_phone.setPadding(UtilsDensity.dip2px(mActivity, -5), 0, 0, 0);
        tv_name.setBackgroundResource(R.drawable.bg_phone_null);
        tv_name.setTextColor(mActivity.getResources().getColor(R.color.jalvero_gray_dark));
        tv_name.setPadding(UtilsDensity.dip2px(mActivity, 2), 0, UtilsDensity.dip2px(mActivity, 10), 0);
    }


    /**
     * Lets the fragment that opens this screen be told when it closes; onDestroy always passes 0.
     */
    public interface ViewOnRefresh {
        void onRefresh(int refresh);
    }
}
