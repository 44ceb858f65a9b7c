/*
 * Shows one tab of HR workbench tasks as a list that can be searched, refreshed by pulling down,
 * paged by scrolling, and approved in batches. Pages come from HRWorkbenchProtocol POST requests
 * whose callbacks fill listData, which MyAdapter shares by reference, so each change is followed
 * by notifyDataSetChanged. The flags isBusy and isRefresh and the counter pageIndex tie the
 * requests together: isRefresh makes the next success replace the rows instead of appending, and
 * isBusy blocks paging while a request is running. setType supplies the tabModel that every
 * request reads. A header checkbox and the per-row checkboxes stay in step through
 * checkedListener, AllCheckListener and the mIsFromItem flag, and the checked rows feed a batch
 * approval request.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.jalvero.mobileapproval.fragment.HRHomeFragment;
import com.jalvero.mobileapproval.fragment.HRProcessFragment;
import com.jalvero.mobileapproval.fragment.WebViewFragment;
import com.jalvero.mobileapproval.http.BatchApprovalProtocol;
import com.jalvero.mobileapproval.http.HRWorkbenchProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.HRWorkbenchModel;
import com.jalvero.mobileapproval.model.TabModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDate;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The view acts as its own listener for list scrolling, item clicks, pull-to-refresh and dismiss
 * events, and the constructor wires these up by calling initViews and then initData.
 */
public class HRProcessListView extends LinearLayout implements GTConstants,
        AbsListView.OnScrollListener, OnDismissCallback,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private MainActivity mActivity;
    private ListView listview;
    /**
     * Each request asks for this many rows. A page counts as full when listData holds exactly
     * (pageIndex + 1) * pageSize rows, for example 100 rows after page 1.
     */
    private int pageSize = 50;
    private HRProcessFragment hrFragment;

    private String processType = "";
    /**
     * True from a request's onStart until its onSuccess or onFailure. While it is set, scroll
     * paging does nothing and onStart does not restart the spinner.
     */
    private boolean isBusy = false;
    /**
     * When true, the next successful load clears listData before adding the new rows. A failed
     * load clears it, so the old rows stay.
     */
    private boolean isRefresh = false;
    /**
     * MyAdapter keeps this same list instance, so every clear or addAll here changes what the
     * adapter shows.
     */
    private List<HRWorkbenchModel> listData = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Zero-based page number. getData turns it into a one-based start offset.
     */
    private int pageIndex = 0;
    /**
     * Search text, updated on every query change. It only reaches the server on the next refresh,
     * page load or setType.
     */
    private String key = "";
    private UtilsSP spUtils;
    private String processKey = "";
    /**
     * Set only around the header checkbox sync in initAdapter, so checkedListener can tell that
     * sync apart from a tap on the header box.
     */
    public boolean mIsFromItem = false;

    private Button btn_batch;
    private Button btn_ok;
    private CheckBox checkbox;
    private TextView mTv;
    private LinearLayout ll_null;
    private TextView tv_nodata;

    private SwipeRefreshLayout mSwipeLayout;
    private boolean animationflag = true;
    private RelativeLayout rl_batch;
    private View include_batch;
    private SearchView searchview;
    private Drawable drawableSearch;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    private TabModel tabModel;
    private OnSuccess onSuccess;
    /**
     * Indexed by tabModel.getIndex() to choose the boxName sent with each list request.
     */
    String[] typs = new String[]{"hrtodoList", "hrhisList"};
    String[] typs1 = new String[]{"hrtodo", "hrhistory"};
    private HRWorkbenchProtocol pro;
    private IResponseCallback<DataSourceModel<List<HRWorkbenchModel>>> callback;
    private IResponseCallback<DataSourceModel<String>> batchCallback;
    private BatchApprovalProtocol batchPro;
    private String hrId;
    private int unReaderColor;
    private int readerEdColor;
    /**
     * Comma-joined process instance ids of the checked rows, built when btn_ok is pressed.
     */
    private String processInsids = "";
    private TextView btn_refresh;
    private int checkSize = 0;
    /**
     * Marker that separates a task title from its node name. Both the row binding and the detail
     * title cleanup split on it.
     */
    private String mSplit = "节点:";
    private String repleace = "(审批)";

    /**
     * Inflates view_processlist into this layout. Views must be found before the fragment's
     * OnCheck callback can touch checkbox, and initData must run before any request is made.
     */
    public HRProcessListView(Context context, HRProcessFragment hrfragment) {
        super(context);
        this.mActivity = (MainActivity) context;
        View v = LayoutInflater.from(mActivity).inflate(R.layout.view_processlist, this);
        spUtils = new UtilsSP(context);
        this.hrFragment = hrfragment;
        // Setting checkbox here runs checkedListener whenever the state actually changes, which
        // ticks or clears every row.
        hrFragment.setOnCheck(new HRProcessFragment.OnCheck() {
            @Override
            public void onCheck(boolean b) {
                ToastCustom.show(mActivity, "=====" + b);
                checkbox.setChecked(b);
            }
        });
        initViews(v);
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the footer attached, its position equals listData.size(). This guard ignores taps
        // on the "no more data" footer.
        if (position < listData.size()) {
            initItemClick(listData.get(position));
        }
    }

    public void setOnSuccess(OnSuccess os) {
        this.onSuccess = os;
    }

    /**
     * Starts a fresh load of the first page for the given tab and process key. It keeps the
     * current search key, and isRefresh makes the response replace the old rows.
     */
    public void setType(String type, TabModel tabModel, String processKey, String hrId, String name) {
        this.isRefresh = true;
        this.pageIndex = 0;
        this.processType = type;
        this.tabModel = tabModel;
        this.processKey = processKey;
        this.hrId = hrId;
        // Puts name into the no-data message that is shown when the list comes back empty.
        this.tv_nodata.setText(String.format(mActivity.getString(R.string.no_data_hr), name));
        getData(processType, this.processKey, this.key);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on every scroll state change, but it only pages when the last list position (the
        // footer included) is visible and no request is running.
        if (!isBusy && listview.getLastVisiblePosition() == listview.getCount() - 1) {
            // Loads another page only if the last page was full. With 50 rows on page 0, pageIndex
            // becomes 1 and the request starts at 51. With 37 rows nothing is requested.
            if (listData.size() == (pageIndex + 1) * pageSize) {
                this.pageIndex++;
                getData(processType, processKey, key);
            }
        }
    }

    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
    }

    /**
     * Pull-to-refresh clears the search key and reloads from the first page.
     */
    @Override
    public void onRefresh() {
        this.key = "";
        refreshData();
    }

    /**
     * One handler for all three buttons. btn_refresh navigates back, btn_batch animates the batch
     * button away so the row checkboxes show, and btn_ok asks to confirm approval of the checked
     * rows.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_refresh) {
                mActivity.backFragment();
            } else if (v == btn_batch) {
                hideBatchButton();
            } else if (v == btn_ok) {
                // Builds a leading-comma string. If rows with ids A and B are checked, this gives
                // ",A,B", and the confirm step strips the first comma to send "A,B".
                processInsids = "";
                int size = 0;
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i).isCheck()) {
                        size = size + 1;
                        processInsids = processInsids + "," + listData.get(i).getPROCESSINSTID();
                    }
                }
                // An empty string means no row is checked, so the prompt is shown and no dialog
                // opens.
                if (TextUtils.isEmpty(processInsids)) {
                    ToastCustom.show(mActivity, mActivity.getString(R.string.approval_check_prompt));
                    return;
                }
                PWCustomMiddle pw = new PWCustomMiddle(mActivity, listview);
                String mt = mActivity.getString(R.string.batch_approval);
                // The dialog text joins the number of checked rows with the total number of loaded
                // rows, for example 3 and 50.
                String msNow = String.format(mActivity.getString(R.string.batch_now), "" + size);
                String msAll = String.format(mActivity.getString(R.string.batch_all), "" + listData.size());
                pw.setContent(mt, msNow + msAll);
                pw.setSuccessClick(new PWCustomMiddle.OnSuccess() {
                    @Override
                    public void onClick(int which) {
                        // Only choice 0 sends the request. Any other choice just closes the dialog
                        // without sending anything.
                        if (which == 0) {
                            processInsids = processInsids.replaceFirst(",", "");
                            UtilsLog.d("====", "processInsids====" + processInsids);
                            batchApproval(processInsids);
                        }
                    }
                });
                pw.showPopAwindow();
            }
        }
    };
    /**
     * Header select-all box. A real toggle sets every loaded row to the same state and redraws the
     * list.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Set by the item check path just before it syncs this box, so the sync does not tick
            // or clear every row. The item check path clears it again after the sync.
            if (mIsFromItem) {
                mIsFromItem = false;
                return;
            }
            for (HRWorkbenchModel model : listData) {
                model.setCheck(isChecked);
            }
            // With 12 loaded rows, checking gives "12/12" and unchecking gives "0/12".
            checkbox.setText(((isChecked ? listData.size() : 0) + "/" + listData.size()));
            adapter.notifyDataSetChanged();
        }
    };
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

    /**
     * Finds the views and attaches listeners. The footer and adapter are built here, and the
     * checkbox listener is attached last, after the adapter it uses exists.
     */
    private void initViews(View v) {
        // Title colors used by getView: one for unread rows and one for read rows.
        unReaderColor = mActivity.getResources().getColor(R.color.jalvero_item_unread_green);
        readerEdColor = mActivity.getResources().getColor(R.color.jalvero_itme_title_black);
        this.searchview = (SearchView) v.findViewById(R.id.searchview);
        this.listview = (ListView) v.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        this.btn_refresh = (TextView) v.findViewById(R.id.btn_refresh);
        this.mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // Colors that the pull-to-refresh spinner cycles through.
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color,
                R.color.jalvero_official_green, R.color.jalvero_green_dark);
        listview.setOnScrollListener(this);
        this.ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
        this.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
        this.rl_batch = (RelativeLayout) v.findViewById(R.id.rl_batch);
        this.btn_batch = (Button) v.findViewById(R.id.btn_batch);
        btn_batch.setOnClickListener(onClickListener);
        this.btn_ok = (Button) v.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(onClickListener);
        this.include_batch = v.findViewById(R.id.include_batch);
        this.tv_nodata = (TextView) v.findViewById(R.id.tv_nodata);
        initMFooterTV();
        initSearchTv();
        initAdapter();
        searchview.setOnQueryTextListener(queryListener);
        btn_refresh.setOnClickListener(onClickListener);
        checkbox.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * MyAdapter is wrapped in a SwingBottomInAnimationAdapter, which is what the ListView holds.
     * notifyDataSetChanged on the inner adapter still redraws the list.
     */
    private void initAdapter() {
        // Rows report through this listener whether every row is now checked, and the header box
        // is set to match.
        adapter = new MyAdapter(listData, new AllCheckListener() {
            @Override
            public void onCheckedChanged(boolean b) {
                mIsFromItem = true;
                checkbox.setChecked(b);
                mIsFromItem = false; // the box may already have been b, so no listener ran
            }
        });
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(listview);
        listview.setAdapter(swingBottomInAnimationAdapter);
    }

    /**
     * Creates both protocol objects and their callbacks. The callbacks share isBusy and the swipe
     * spinner.
     */
    public void initData() {
        pro = new HRWorkbenchProtocol(mActivity);
        callback = new IResponseCallback<DataSourceModel<List<HRWorkbenchModel>>>() {
            @Override
            public void onSuccess(DataSourceModel<List<HRWorkbenchModel>> model) {
                mSwipeLayout.setRefreshing(false);
                isBusy = false;
                // A refresh or setType replaces the rows, while paging appends to them.
                if (isRefresh) {
                    isRefresh = false;
                    listData.clear();
                }
                // model.temp holds the rows of the page just loaded.
                listData.addAll(model.temp);
                adapter.notifyDataSetChanged();
                // Counts the checked rows of the reloaded list again and shows "checked/total".
                initCheckSize();
                // When the list is empty, the empty message is shown and the batch bar is hidden.
                if (listData == null || listData.size() == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                    include_batch.setVisibility(View.GONE);
                } else {
                    // The batch bar is only offered on tab index 0, the first boxName in typs.
                    if (tabModel.getIndex() == 0) {
                        include_batch.setVisibility(View.VISIBLE);
                    } else {
                        include_batch.setVisibility(View.GONE);
                    }
                    ll_null.setVisibility(View.GONE);
                    // A short page means there is nothing more to load, so the footer is shown.
                    // With pageIndex 0 and 30 rows, 50 > 30, so the footer is added. With 50 rows
                    // it is removed. Removing the footer first keeps it from being added twice.
                    if (((pageIndex + 1) * pageSize) > listData.size()) {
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
                // Starts the spinner only when no request is already running, then marks the view
                // busy.
                if (!isBusy) {
                    mSwipeLayout.setRefreshing(true);
                }
                isBusy = true;
            }
        };
        batchPro = new BatchApprovalProtocol(mActivity);
        // Callbacks for the batch approval request. On success the list reloads from the first
        // page, which replaces the rows and recounts the checked ones.
        batchCallback = new IResponseCallback<DataSourceModel<String>>() {
            @Override
            public void onSuccess(DataSourceModel<String> model) {
                mSwipeLayout.setRefreshing(false);
                isBusy = false;
                // isBusy is already false here, so the reload's onStart shows the spinner again.
                refreshData();
                UtilsLog.d("====", "==successBatch==" + UtilsDate.ConverLongToDate("" + System.currentTimeMillis(), "hh:mm:ss"));
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                mSwipeLayout.setRefreshing(false);
                isBusy = false;
                ToastCustom.show(mActivity, "" + errorModel.getRtnMsg());
                UtilsLog.d("====", "==onFailureBatch==" + UtilsDate.ConverLongToDate("" + System.currentTimeMillis(), "hh:mm:ss"));
            }

            @Override
            public void onStart() {
                UtilsLog.d("====", "==startBatch==" + UtilsDate.ConverLongToDate("" + System.currentTimeMillis(), "hh:mm:ss"));
                if (!isBusy) {
                    mSwipeLayout.setRefreshing(true);
                }
                isBusy = true;
            }
        };
    }

    /**
     * Sends one list request. The login name and sid come from shared preferences, boxName comes
     * from the tab index, and the search key and process key filter the result. If a put throws,
     * the request is still sent with the fields added so far.
     */
    private void getData(String type, String title, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("boxName", typs[tabModel.getIndex()]);
            // The one-based start offset is pageSize * pageIndex + 1: page 0 starts at 1, and page
            // 2 starts at 101.
            jsonObject.put("start", "" + (pageSize * pageIndex + 1));
            jsonObject.put("groupName", "noGroup");
            jsonObject.put("key", key);
            jsonObject.put("hrTaskDefId", processKey);
            jsonObject.put("client", "android");
            jsonObject.put("version", "2");
            jsonObject.put("psize", "" + pageSize);
        } catch (Exception e) {
        }
        pro.getData(Request.Method.POST, mActivity.getHRProcessUrl(), jsonObject, callback);
    }

    /**
     * Sends the comma-separated ids together with hrId in the tabIndex field. The result comes
     * back through batchCallback.
     */
    private void batchApproval(String strProcessIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("strProcessIds", strProcessIds);
            jsonObject.put("tabIndex", hrId);
            jsonObject.put("client", "android");
            jsonObject.put("version", "2");
        } catch (Exception e) {
        }
        batchPro.getData(Request.Method.POST, mActivity.getHRBatchUrl(), jsonObject, batchCallback);
    }

    //刷新
    private void refreshData() {
        // Marks the next load as a replacement and goes back to page 0, so the response clears the
        // old rows.
        isRefresh = true;
        pageIndex = 0;
        getData(processType, processKey, key);
    }

    /**
     * Footer row for "no more data": device-wide, 50dp tall, with centered gray text. It is added
     * and removed by the success callback.
     */
    private void initMFooterTV() {
        mTv = new TextView(mActivity);
        mTv.setWidth(Utils.deviceWidth);
        mTv.setHeight(UtilsDensity.dip2px(mActivity, 50));
        mTv.setTextColor(mActivity.getResources().getColor(R.color.jalvero_time_gray));
        mTv.setGravity(Gravity.CENTER);
        mTv.setText(mActivity.getString(R.string.no_more_data));
    }

    // Hides the search view's plain TextViews and styles its query field
    private void initSearchTv() {
        // Expects the SearchView's first child to be a LinearLayout, and hides every TextView
        // directly under it.
        LinearLayout searchLayout = (LinearLayout) searchview.getChildAt(0);
        for (int i = 0; i < searchLayout.getChildCount(); i++) {
            if (searchLayout.getChildAt(i) instanceof TextView) {
                searchLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }
        // Looks up the platform's query text field by its resource name. The null check below
        // skips the styling when no such view is found.
        int searchTextId = searchview.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchview.setGravity(Gravity.CENTER);
        TextView textView = (TextView) searchview.findViewById(searchTextId);
        if (textView != null) {
            textView.setBackgroundResource(R.drawable.transparent);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(15);
            // Shrinks the query field to 30dp and centers it vertically. This relies on its parent
            // being a LinearLayout.
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) textView.getLayoutParams();
            ll.height = UtilsDensity.dip2px(mActivity, 30);
            ll.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(ll);
            textView.setPaddingRelative(0, 0, 0, 0);
        }
    }

    // Updates one item's check state and reports whether all items are now checked
    private void initCheck(boolean check, List<HRWorkbenchModel> listD, int position, AllCheckListener allCheckListener) {
        UtilsLog.d("====", "==check==" + check + "===" + position);
        // The adapter is built with listData, so both calls reach the same model.
        listD.get(position).setCheck(check);
        listData.get(position).setCheck(check);
        // Recounts all rows after the change, so the header box is checked only if every row is
        // now checked.
        boolean isCheck = initCheckSize();
        allCheckListener.onCheckedChanged(isCheck);
    }

    /**
     * Counts the checked rows, writes "checked/total" on the header box, and returns true only if
     * no row is unchecked. For 3 of 5 it shows "3/5" and returns false. An empty list shows "0/0"
     * and returns true.
     */
    private boolean initCheckSize() {
        boolean isCheck = true;
        checkSize = 0;
        for (HRWorkbenchModel model : listData) {
            if (model.isCheck()) {
                checkSize++;
            } else {
                isCheck = false;
            }
        }
        checkbox.setText((checkSize + "/" + listData.size()));
        return isCheck;
    }

    /**
     * Opens a row's form. It builds a detail URL from the sid and the task and process ids, cleans
     * the title for display, and opens it in a WebViewFragment.
     */
    private void initItemClick(HRWorkbenchModel model) {
        //处理跳转
        String url = mActivity.getDetailUrl() + "sid=" + spUtils.getStringData("sid") + "&cmd=CLIENT_BPM_FORM_MAIN_PAGE_OPEN"
                + "&taskInstId=" + model.getID() + "&openState=" + model.getTASKSTATE() + "&processInstId="
                + model.getPROCESSINSTID();
        WebViewFragment wf = new WebViewFragment();
        String title = model.getTASKTITLE() == null ? "" : model.getTASKTITLE();
        // Removes the parenthesized approval word and all parentheses, then keeps only the text
        // before mSplit. "A(B)" + mSplit + "C" becomes "AB".
        title = title.replace(repleace, "").replace("(", "").replace(")", "");
        if (title.contains(mSplit)) {
            title = title.substring(0, title.indexOf(mSplit));
        } else if (title.contains(")")) {
            title = title.substring(title.indexOf(")") + 1);
        }
        wf.setData(title, url + "", false, tabModel.getIndex(), "HR", HRHomeFragment.preview);
        // When the web view reports a refresh, the list reloads from the first page so that
        // handled tasks drop out.
        wf.setViewRefresh(new WebViewFragment.ViewOnRefresh() {
            @Override
            public void onRefresh(int index) {
                refreshData();
            }
        });
        mActivity.changeFragment(wf);
    }

    //按钮变小
    private void hideBatchButton() {
        int duration = 300;
        // Scales width from 100% to 30% with the pivot at the right edge, halfway down, while the
        // height stays the same.
        Animation anima_scale = new ScaleAnimation(// 要考虑中心点
                1.0f, 0.3f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anima_scale.setDuration(duration);
        Animation move_anim = new TranslateAnimation(0, btn_batch.getWidth(),
                0, 0);
        move_anim.setDuration(duration);
        AlphaAnimation alpha_anim = new AlphaAnimation(1.0f, 0.0f);
        // The fade lasts twice as long as the scale and slide, so the set ends after 600ms.
        alpha_anim.setDuration(duration * 2);
        // false gives each animation its own interpolator instead of a shared one.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(anima_scale);
        set.addAnimation(move_anim);
        set.addAnimation(alpha_anim);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_batch.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        btn_batch.startAnimation(set);
    }

    /**
     * Binds task rows from the shared list. getItemId returns the position, and a row id is never
     * used for anything else.
     */
    public class MyAdapter extends BaseAdapter {

        List<HRWorkbenchModel> listD;
        AllCheckListener allCheckListener;

        public MyAdapter(List<HRWorkbenchModel> list, AllCheckListener listener) {
            this.listD = list;
            this.allCheckListener = listener;
        }

        @Override
        public int getCount() {
            return listD == null ? 0 : listD.size();
        }

        @Override
        public Object getItem(int position) {
            return listD.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused through the ViewHolder kept in the view's tag, so each bind must
            // reset every field it sets.
            if (v == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(mActivity).inflate(R.layout.adapter_processlistview_hr, null);
                holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
                holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
                holder.tv_node = (TextView) v.findViewById(R.id.tv_node);
                holder.iv_right = (ImageView) v.findViewById(R.id.iv_right);
                holder.cb_item = (CheckBox) v.findViewById(R.id.cb_item);
                holder.ll_left = (LinearLayout) v.findViewById(R.id.ll_left);
                holder.rl_right = (RelativeLayout) v.findViewById(R.id.rl_right);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            HRWorkbenchModel model = listD.get(position);
            if (model != null) {
                String[] titles;
                String node;
                String time;
                // Row checkboxes stay hidden while btn_batch is visible. They appear once
                // hideBatchButton hides the button and refreshes the list.
                holder.ll_left.setVisibility((btn_batch.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                // A reused row would otherwise show the previous model's check state.
                holder.cb_item.setChecked(model.isCheck());
                // Clears the node and time left by a reused row, since later branches set them
                // only in some cases.
                holder.tv_node.setText("");
                holder.tv_time.setText("");
                String title = model.getTASKTITLE();
                holder.tv_title.setText(("" + title));
                if (title != null) {
                    // With the mSplit marker, the text before it becomes the title, stripped of
                    // parentheses and the approval word, and the text after it, stripped of
                    // parentheses, becomes the node.
                    if (title.contains(mSplit)) {
                        titles = title.split(mSplit);
                        node = "";
                        if (titles.length > 1) {
                            node = titles[1].replace(")", "").replace("(", "");
                        }
                        titles[0] = titles[0].replace("(", "").replace(")", "").replace("审批", "");
                        holder.tv_title.setText(("" + titles[0]));
                        holder.tv_node.setVisibility(View.VISIBLE);
                        holder.tv_node.setText((mActivity.getString(R.string.approval_node) + node));
                    } else {
                        //普通
                        if (title.contains("(") && title.indexOf(")") > title.indexOf("(")) {
                            node = title.substring(1, title.indexOf(")"));
                            if (!TextUtils.isEmpty(node)) {
                                holder.tv_title.setText(("" + title.replace("(" + node + ")", "")));
                                holder.tv_node.setVisibility(View.VISIBLE);
                                holder.tv_node.setText((mActivity.getString(R.string.approval_node) + node));
                            }
                        }
                    }
                }
                // The begin time is passed to the converter as a string and shown as yyyy-MM-dd.
                time = model.getBegintime();
                // Only values of at least 10 characters are converted into a date. Shorter or
                // empty values leave the time text empty.
                if (!TextUtils.isEmpty(time) && time.length() >= 10) {
                    holder.tv_time.setText(("" + UtilsDate.ConverLongToDate(time, "yyyy-MM-dd")));
                }
                // READSTATE "0" marks an unread task and gets the unread color. Any other value
                // gets the read color.
                holder.tv_title.setTextColor("0".equals(model.getREADSTATE()) ? unReaderColor : readerEdColor);
                final CheckBox cb = holder.cb_item;
                // Tapping the left area toggles the checkbox by hand. Tapping the checkbox itself
                // lets it toggle first and then reads its new state. Both paths report through
                // initCheck.
                holder.ll_left.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = !cb.isChecked();
                        cb.setChecked(check);
                        initCheck(check, listD, position, allCheckListener);
                    }
                });
                holder.cb_item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initCheck(cb.isChecked(), listD, position, allCheckListener);
                    }
                });
                //点击items
                holder.rl_right.setTag(model);
                holder.rl_right.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initItemClick((HRWorkbenchModel) v.getTag());
                    }
                });
            }
            return v;
        }
    }

    /**
     * Row views that are looked up once per inflated row and reused on later binds.
     */
    private class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_node;
        ImageView iv_right;
        CheckBox cb_item;
        LinearLayout ll_left;
        RelativeLayout rl_right;
    }

    /**
     * Receives true when every loaded row is checked, and false otherwise.
     */
    interface AllCheckListener {
        void onCheckedChanged(boolean b);
    }

    public interface OnSuccess {
        void onNotice(int type, int a, int b);
    }
}
