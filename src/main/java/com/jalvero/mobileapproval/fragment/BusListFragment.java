/*
 * Shows a paged, pull-to-refresh list of shuttle bus trips and lets the user book one, or, when
 * busType is 3, lists the user's booked trips with a date and type filter and lets the user cancel
 * a booking. setData picks the mode and query before the view is built; onResume, the refresh
 * button and the swipe gesture all go through onRefresh, which resets to page 1 and calls getData,
 * which sends either getBusList or getOrderList. Each request has its own callback; the two list
 * callbacks append into listData, clearing it first when isRefresh is set, and the adapter renders
 * rows from that same list. The request methods return early while isBusy is set, and the
 * callbacks set it in onStart and clear it on success or failure. A successful booking opens a
 * result screen whose back hook refreshes this list; a successful cancel deletes a calendar
 * reminder and refreshes.
 */
package com.jalvero.mobileapproval.fragment;

import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.http.BusListProtocol;
import com.jalvero.mobileapproval.http.BusOrderListProtocol;
import com.jalvero.mobileapproval.http.BusReserveProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.model.BusReservationModel;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.utils.CalendarProviderManager;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDate;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.view.PWBusFilter;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 展示所有班车页面
 */
public class BusListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, OnDismissCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filter popup anchored on the title, created in initView; it is shown only from the filter
     * button, which exists only in booked mode.
     */
    private PWBusFilter popupWindow;
    /**
     * 从外部传入的班车类别，3 为已订班车
     */
    private int busType = 2;
    /**
     * Query values given by setData; startDate and endDate are also overwritten by the filter, and
     * startDate doubles as the row date outside booked mode.
     */
    private String busStart, busEnd, startDate, endDate;//查询条件：时间
    /**
     * pageIndex starts at 1 and is reset to 1 by every refresh and filter choice; pageSize is used
     * only by the load-more check in onScrollStateChanged.
     */
    private int pageIndex = 1, pageSize = 10;
    /**
     * Filter position 0 maps to the empty string, and any other position is sent as its number in
     * text, for example position 2 becomes "2".
     */
    private String orderType = "";//已订班车筛选的类别，空字符串为全部

    private ListView listview;
    private TextView btn_refresh;
    private LinearLayout ll_null;
    private SwipeRefreshLayout mSwipeLayout;//刷新
    private MyAdapter adapter;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    /**
     * The adapter is given this very list, so clear and addAll on it change what the rows show
     * once notifyDataSetChanged runs.
     */
    private List<BusReservationModel> listData = new ArrayList<>();
    private TextView mTvMorePrompt;//加载更多
    /**
     * isRefresh tells the next successful list response to clear the rows before appending,
     * instead of adding a further page below the ones already shown.
     */
    private boolean isBusy = false, isRefresh = false;//isRefresh刷新是否需要清空。

    /**
     * 去程班车，回程班车，已订班车操作接口对象-事件通知对象
     */
    private BusListProtocol proBusList;
    /**
     * Shared by the outbound and return trip lists; it shows the swipe spinner during the request.
     */
    private IResponseCallback<DataSourceModel<List<BusReservationModel>>> cbBusList;
    /**
     * 去程班车，回程班车，预约班车操作接口对象-事件通知对象：预约班车
     */
    private BusReserveProtocol proBusReserve;
    /**
     * Set when a row button is tapped, before the request, so the booking callback can copy the
     * returned seat data into it.
     */
    private BusReservationModel reserveModel;//预约班车实体，预约完成后再界面要显示。
    /**
     * Never changed in this class; it is sent as "direction" in both the list and the booking
     * request.
     */
    private String busDirection = "0";//班次方向 0 去程，1 回程。
    /**
     * Shows a blocking loading dialog during the request rather than the swipe spinner.
     */
    private IResponseCallback<DataSourceModel<BusReservationModel>> cbBusReserve;
    /**
     * 已订班车操作接口对象
     */
    private BusOrderListProtocol proOrderList;
    /**
     * Its success handler checks model and model.temp for null before appending, unlike cbBusList.
     */
    private IResponseCallback<DataSourceModel<List<BusReservationModel>>> cbOrderList;
    /**
     * 已订班车操作接口对象：取消预约班车-事件通知对象
     */
    private BusReserveProtocol proBusUnsubscribe;
    /**
     * Runs on a second BusReserveProtocol instance, separate from the booking one, with its own
     * callback.
     */
    private IResponseCallback<DataSourceModel<BusReservationModel>> cbBusUnsubscribe;

    /**
     * Loaded in initView; green marks rows whose button still acts, gray marks rows that can no
     * longer be booked or cancelled.
     */
    private int timeGreen, timeGray;//时间和预约人数，displayed时展示的颜色。
    /**
     * Pixel width given to each station label, recomputed in initView from the screen width.
     */
    private int stationWidth = 120;//预约界面，上下站点显示，两个文字的宽度。
    /**
     * Written by getBusUnsubscribe just before its request and read by the cancel success callback
     * to name the reminder to delete.
     */
    private String passengerBus = "";//用于记录删除时的指定班车名称。(deleteEvent时需要用到)

    @Override
    public void onResume() {
        // Refreshes each time the screen becomes visible, including on return from the booking
        // result screen; onRefresh does nothing while a request is running.
        super.onResume();
        /*界面可见时刷新*/
        onRefresh();
    }

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_bus_list;
    }

    /**
     * Reads busType, so setData has to be called before the view is created for booked mode to get
     * its filter button and title.
     */
    @Override
    protected void initView(View view) {
        /*已订班车显示筛选*/
        if(busType == 3){
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(mActivity.getString(R.string.bus_filter));
            tv_right.setOnClickListener(this);
        }
        // Half the screen minus half of 120dp; for example, with a device width of 1080 and dip2px
        // returning 360, each label gets 540 - 180 = 360 pixels.
        stationWidth = Utils.deviceWidth/2 - UtilsDensity.dip2px(mActivity,120)/2;//去掉图标宽度：120,再除以2
        /*绿色和灰色Color*/
        timeGreen = mActivity.getResources().getColor(R.color.jalvero_item_swipe_green_end);
        timeGray = mActivity.getResources().getColor(R.color.jalvero_time_gray);
        /*初始化控件*/
        tv_title.setText(busType==3?mActivity.getString(R.string.bus_order): mActivity.getString(R.string.bus_list));

        // btn_refresh is found in the same layout and also routes to onRefresh through onClick.
        listview = view.findViewById(R.id.listview);

        btn_refresh = view.findViewById(R.id.btn_refresh);
        btn_refresh.setText(mActivity.getString(R.string.refresh_data));
        btn_refresh.setOnClickListener(this);

        /*刷新设置*/
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The refresh listener must be set here because pull-to-refresh and onResume share the
        // same onRefresh path.
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color, R.color.jalvero_official_green, R.color.jalvero_green_dark);//下拉刷新文字、圆圈颜色

        listview.setOnScrollListener(this);
        initAdapter();//设置适配器
        // Built once per view, so filter choices live as long as this view.
        popupWindow = new PWBusFilter(mActivity,tv_title);
    }

    @Override
    protected void initData() {
        // Creates every protocol and callback that the request methods use, so it must run before
        // the first getData call.
        proBusList = new BusListProtocol(mActivity);
        cbBusList = new IResponseCallback<DataSourceModel<List<BusReservationModel>>>() {
            @Override
            public void onSuccess(DataSourceModel<List<BusReservationModel>> model) {
                mSwipeLayout.setRefreshing(false);
                isBusy = false;
                // Clearing only here, inside the success handler, keeps the old rows on screen
                // while a refresh is still loading or if it fails.
                if (isRefresh) {
                    isRefresh = false;
                    listData.clear();//刷新需要清空
                }
                // On a refresh the list was just cleared, so it ends up holding page 1; on
                // load-more, the new page is appended after the pages already shown.
                listData.addAll(model.temp);
                adapter.setData(listData);
                // When nothing has been loaded, the next statement hides the swipe container so
                // the rest of the layout shows instead of an empty list.
                adapter.notifyDataSetChanged();

                /*是否展示异常页面*/
                mSwipeLayout.setVisibility(listData.size() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                // Already-loaded rows are kept on failure; the container is hidden only if there
                // are none.
                mSwipeLayout.setRefreshing(false);
                isBusy = false;
                /*是否展示异常页面*/
                mSwipeLayout.setVisibility(listData.size() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onStart() {
                mSwipeLayout.setRefreshing(true);//刷新开始
                // Set again here even though getBusList already set it.
                isBusy = true;
            }
        };

        proBusReserve = new BusReserveProtocol(mActivity);//预约班车
        cbBusReserve = new IResponseCallback<DataSourceModel<BusReservationModel>>() {
            @Override
            public void onSuccess(DataSourceModel<BusReservationModel> model) {
                isBusy = false;
                LoadingD.hideDialog();
                /*预约成功跳转结果页，否则提示。*/
                if (null == model || null == model.temp || TextUtils.isEmpty(model.temp.getSeatNumber()) || null == reserveModel) {
                    ToastCustom.show(mActivity, "" + model.info);
                } else {
                    // Only the seat and people counts come from the reply; every other field shown
                    // on the result screen comes from the row that was tapped.
                    reserveModel.setSeatNumber(model.temp.getSeatNumber());
                    reserveModel.setPeopleNumber(model.temp.getPeopleNumber());
                    BusReserveResultFragment fragment = new BusReserveResultFragment();
                    // Passes the current query date and mode along with the updated row.
                    fragment.setData(reserveModel, startDate,busType);
                    // The result screen calls this hook so the list reloads and the booked row's
                    // flag and counts are fetched again.
                    fragment.setOnRefresh(new BusReserveResultFragment.OnBackRefresh() {
                        @Override
                        public void onBusRefresh() {
                            onRefresh();//刷新班车
                        }
                    });
                    mActivity.changeFragment(fragment);
                }
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                isBusy = false;
                // No notify call here, so the tapped row's button keeps the cleared listener that
                // setBtnBg left until the row is bound again.
                LoadingD.hideDialog();
            }

            @Override
            public void onStart() {
                LoadingD.showDialog(mActivity);
                isBusy = true;
            }
        };

        /*已订班车*/
        proOrderList = new BusOrderListProtocol(mActivity);
        cbOrderList = new IResponseCallback<DataSourceModel<List<BusReservationModel>>>() {
            @Override
            public void onSuccess(DataSourceModel<List<BusReservationModel>> model) {
                // Same clearing rule as the trip list, so a filter choice or a refresh replaces
                // the booked rows rather than adding to them.
                mSwipeLayout.setRefreshing(false);
                isBusy = false;
                if (isRefresh) {
                    isRefresh = false;
                    listData.clear();//刷新需要清空
                }
                if (null != model && null != model.temp) {
                    listData.addAll(model.temp);
                    Collections.reverse(listData);
                    Collections.reverse(listData);
                    adapter.setData(listData);
                    adapter.notifyDataSetChanged();
                }
                /*是否展示异常页面*/
                mSwipeLayout.setVisibility(listData.size() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                mSwipeLayout.setRefreshing(false);
                isBusy = false;
                /*是否展示异常页面*/
                mSwipeLayout.setVisibility(listData.size() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onStart() {
                mSwipeLayout.setRefreshing(true);//刷新开始
                isBusy = true;
            }
        };

        proBusUnsubscribe = new BusReserveProtocol(mActivity);//取消预约班车
        cbBusUnsubscribe = new IResponseCallback<DataSourceModel<BusReservationModel>>() {
            @Override
            public void onSuccess(DataSourceModel<BusReservationModel> model) {
                LoadingD.hideDialog();
                // Shows the server's info text when present, otherwise the built-in success text.
                ToastCustom.show(mActivity,""+(null==model.info?mActivity.getString(R.string.bus_unreserve_success):model.info));
                adapter.notifyDataSetChanged();
                isBusy = false;
                // The calendar reminder is deleted only on API 23 and later, and is looked up by a
                // title made of a fixed prefix and the bus name saved in passengerBus.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    CalendarProviderManager.deleteCalendarEvent(getContext(),"班车发车提醒:"+passengerBus);
                }
                // isBusy was cleared just above; without that, onRefresh would return at once and
                // the cancelled booking would stay listed.
                onRefresh();//刷新班车
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                LoadingD.hideDialog();
                isBusy = false;
            }

            @Override
            public void onStart() {
                LoadingD.showDialog(mActivity);
                isBusy = true;
            }
        };
    }

    @Override
    protected void getData() {
        // Booked mode uses the filter's type and date range; the other modes use the stops and
        // date given by setData.
        if (busType == 3) {
            // The type last chosen in the filter; an empty type asks for booked trips of every kind.
            getOrderList(orderType);
        } else {
            getBusList();
        }
    }

    @Override
    protected void setTitle(TextView tv_title) {
        // Sets the same text that initView sets, chosen by mode.
        if (null != tv_title) {
            tv_title.setText(busType == 3 ? mActivity.getString(R.string.bus_order) : mActivity.getString(R.string.bus_list));
        }
    }

    @Override
    protected void setBack(TextView tv_left) {

    }

    @Override
    public void onClick(View v) {
        // Registers a fresh filter listener on every tap, replacing the previous one, and then
        // shows the popup.
        if ( v == tv_right) {//筛选
            popupWindow.setSuccessClick(new PWBusFilter.OnSuccess() {
                @Override
                public void onClick(int selectPos, String start, String end) {
                    // These values are stored before the fetch, so if getOrderList returns early
                    // while busy, the filter still applies to the next refresh.
                    isRefresh = true;
                    pageIndex = 1;
                    endDate = end;
                    startDate = start;
                    orderType = selectPos == 0 ? "" : "" + selectPos;//全部班车使用空字符串
                    getOrderList(orderType);
                }
            });
            popupWindow.showPopAwindow();
        } else if (v == btn_refresh) {//重新加载
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Returns before changing isRefresh or pageIndex, so a running load-more is not turned
        // into a refresh halfway.
        if (isBusy)//避免重复
            return;
        // Resetting to page 1 together with isRefresh makes the response replace the list instead
        // of appending to it.
        isRefresh = true;
        pageIndex = 1;
        getData();
    }

    /**
     * Runs only when the scroll state changes, so a list that fits on screen without scrolling
     * never asks for more here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        /*加载更多数据*/
        if (!isBusy && listview.getLastVisiblePosition() == listview.getCount() - 1) {//滚动到底部，并且不忙-防止多次加载
            // A full set of pages means there may be more; for example, with pageSize 10 and
            // pageIndex 2, twenty rows request page 3, while seventeen rows mean the last page has
            // been reached.
            if (listData.size() == pageSize * pageIndex) {
                pageIndex++;
                getData();
            }
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {

    }

    /*初始化listview的适配器*/
    private void initAdapter() {
        // The list view gets the animation wrapper, which animates rows in from the bottom; the
        // wrapper has to be given the list view before it is set as its adapter.
        adapter = new MyAdapter(listData);
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(listview);
        listview.setAdapter(swingBottomInAnimationAdapter);
    }

    /*获取班车列表*/
    private void getBusList() {
        // Unlike the other request methods, this one sets isBusy itself before sending, so a
        // second call is blocked even before onStart runs.
        if (isBusy)//避免重复
            return;
        isBusy = true;
        JSONObject jsonObject = new JSONObject();
        try {
            // Login name, session token and user id come from stored preferences; DID comes from
            // Utils.
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("type", "" + busType);
            jsonObject.put("startSite", "" + busStart);
            jsonObject.put("endSite", "" + busEnd);
            jsonObject.put("startDate", "" + startDate);
            jsonObject.put("UID", "" + spUtils.getStringData("uid"));
            jsonObject.put("direction", "" + busDirection);
            jsonObject.put("page", "" + pageIndex);
        } catch (Exception e) {
        }
        // The endpoint URL is supplied by MainActivity, and the reply arrives in cbBusList.
        proBusList.getData(Request.Method.POST, mActivity.getBusListUrl(), jsonObject, cbBusList);
    }

    /*预约班车*/
    private void getBusReserve(String busNumberId) {
        // Relies on cbBusReserve.onStart to set isBusy.
        if (isBusy)//避免重复
            return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("type", "" + busType);
            // The trip's id is sent, while cancelling sends the booking id instead.
            jsonObject.put("busNumber", busNumberId);//班次id
            jsonObject.put("direction", "" + busDirection);//班次方向 0 去程，1 回程。
            jsonObject.put("startSite", "" + busStart);
            jsonObject.put("endSite", "" + busEnd);
            jsonObject.put("startDate", "" + startDate);
            jsonObject.put("UID", "" + spUtils.getStringData("uid"));
        } catch (Exception e) {
        }
        // The reply opens the result screen or shows a toast in cbBusReserve.
        proBusReserve.getData(Request.Method.POST, mActivity.getBusBookUrl(), jsonObject, cbBusReserve);
    }

    /*取消预约班车*/
    private void getBusUnsubscribe(String mBusNumberBookId,String passengerBus) {
        // The second argument is kept only to delete the calendar reminder after a successful
        // cancel.
        if (isBusy)//避免重复
            return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            // Receives the booking id passed from the row, not the trip id used for booking.
            jsonObject.put("busNumber", mBusNumberBookId);//班次id
            jsonObject.put("UID", "" + spUtils.getStringData("uid"));
        } catch (Exception e) {
        }
        /*记录用于删除发车提醒*/
        this.passengerBus = passengerBus;
        // The reply is handled by cbBusUnsubscribe, which refreshes the list.
        proBusUnsubscribe.getData(Request.Method.POST, mActivity.getBusCancelUrl(), jsonObject, cbBusUnsubscribe);
    }

    /*已定班车列表*/
    private void getOrderList(String type) {
        // type is the filter's type, where the empty string stands for every kind.
        if (isBusy)//避免重复
            return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("type", "" + type);
            // An empty startDate falls back to a fixed earliest date, and an empty endDate becomes
            // today's date formatted yyyy-MM-dd in the default time zone.
            jsonObject.put("startDate", "" + (TextUtils.isEmpty(startDate) ? "2018-11-01" : startDate));
            jsonObject.put("endDate", "" + (TextUtils.isEmpty(endDate) ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : endDate));
            // Both list requests carry the page number.
            jsonObject.put("page", "" + pageIndex);
            jsonObject.put("UID", "" + spUtils.getStringData("uid"));
        } catch (Exception e) {
        }
        // Logs the same end date that the request carries.
        UtilsLog.d("endDate===" + (TextUtils.isEmpty(endDate) ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : endDate) + "===");
        // The reply lands in cbOrderList, which clears the list first when isRefresh is set.
        proOrderList.getData(Request.Method.POST, mActivity.getBusOrderListUrl(), jsonObject, cbOrderList);
    }

    /*设置数据：班车类别、起止站点和日期*/
    public void setData(int type, String start, String end, String date) {
        // Type 3 switches the screen into booked-trip mode; date is used as the query date and as
        // the date shown on rows outside booked mode.
        busType = type;
        busStart = start;
        busEnd = end;
        startDate = date;
    }

    /*item时间，预约人数，TextView颜色*/
    private void initItemColor(TextView time, TextView number, boolean isGreen) {
        // Both the time window and the booked count use the same color, so they always change
        // together.
        time.setTextColor(isGreen ? timeGreen : timeGray);
        number.setTextColor(isGreen ? timeGreen : timeGray);
    }
    private void setBtnBg(View btn){
        // Swaps the background and removes the listener so a second tap cannot send the request
        // again; the row gets an active button back only when getView binds it again.
        btn.setBackgroundResource(R.drawable.btn_green_angle_small_normal);
        btn.setOnClickListener(null);
    }
    /*=================加载更多数据相关：footerView提示===================*/

    private void initMFooterTV() {
        // Footer text telling the user there is no more data, as wide as the screen and 50dp high,
        // in the gray row color.
        mTvMorePrompt = new TextView(mActivity);
        mTvMorePrompt.setWidth(Utils.deviceWidth);
        mTvMorePrompt.setHeight(UtilsDensity.dip2px(mActivity, 50));
        mTvMorePrompt.setTextColor(mActivity.getResources().getColor(R.color.jalvero_time_gray));
        mTvMorePrompt.setGravity(Gravity.CENTER);
        mTvMorePrompt.setText(mActivity.getString(R.string.no_more_data));//没有更多数据！
    }

    /*=================班车列表展示的ListView 适配器===================*/

    private class MyAdapter extends BaseAdapter {
        /**
         * Holds the same list object as listData, because both initAdapter and the callbacks pass
         * listData in.
         */
        List<BusReservationModel> listD;

        public MyAdapter(List<BusReservationModel> list) {
            listD = list;
        }

        public void setData(List<BusReservationModel> list) {
            this.listD = list;
        }

        @Override
        public int getCount() {
            return null == listD ? 0 : listD.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads listData rather than listD; the two are the same list as long as setData is
            // only ever given listData.
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyAdapter.ViewHolder viewHolder;
            // Inflates and caches the view lookups once per recycled row; after that, each bind
            // only reads the tag.
            if (null == convertView) {
                viewHolder = new MyAdapter.ViewHolder();
                convertView = View.inflate(mActivity, R.layout.adapter_buslistview, null);

                viewHolder.tv_star_time = convertView.findViewById(R.id.tv_star_time);
                viewHolder.tv_bus_title = convertView.findViewById(R.id.tv_bus_title);
                viewHolder.tv_end_time = convertView.findViewById(R.id.tv_end_time);
                viewHolder.tv_reserve = convertView.findViewById(R.id.tv_reserve);

                viewHolder.tv_start_station = convertView.findViewById(R.id.tv_start_station);
                viewHolder.tv_end_station = convertView.findViewById(R.id.tv_end_station);

                viewHolder.tv_people_num = convertView.findViewById(R.id.tv_people_num);
                viewHolder.tv_book_num = convertView.findViewById(R.id.tv_book_num);
                /*预约时效-时间段*/
                viewHolder.tv_time_slot = convertView.findViewById(R.id.tv_time_slot);
                /*日期显示*/
                viewHolder.tv_date = convertView.findViewById(R.id.tv_date);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyAdapter.ViewHolder) convertView.getTag();
            }
            /*赋值*/
            BusReservationModel brm = listD.get(position);
            /*去程和回程班车使用传入的时间。而预约班车使用接口返回的时间*/
            String mDate = startDate;
            // In booked mode the row date is taken from the first ten characters of the arrival
            // time, for example yyyy-MM-dd out of yyyy-MM-dd HH:mm.
            if(busType == 3 && !TextUtils.isEmpty(brm.getArrivalTime()) && brm.getArrivalTime().length()>10){
                mDate = brm.getArrivalTime().substring(0,10);
            }

            viewHolder.tv_bus_title.setText("" + brm.getPassengerBus());
            if (!TextUtils.isEmpty(brm.getDepartureTime()) && brm.getDepartureTime().length()>9) {
                // Removing the space and cutting from index 10 turns yyyy-MM-dd HH:mm into
                // yyyy-MM-ddHH:mm and then into HH:mm.
                viewHolder.tv_star_time.setText(("" + brm.getDepartureTime().replace(" ","")).substring(10));
            }
            if (!TextUtils.isEmpty(brm.getArrivalTime()) && brm.getArrivalTime().length()>9) {
                viewHolder.tv_end_time.setText(("" + brm.getArrivalTime().replace(" ","")).substring(10));
            }
            /*设置行驶路径*/
            viewHolder.tv_start_station.setText("" + brm.getStartSiteName());
            // Both stops get the same fixed width, computed in initView, so the route lines up
            // from row to row.
            viewHolder.tv_start_station.setWidth(stationWidth);//设置宽度
            viewHolder.tv_end_station.setText("" + brm.getEndSiteName());
            viewHolder.tv_end_station.setWidth(stationWidth);
            /*预约班车已定获取座位号，其他获取可预约剩余人数*/
            String seatLabel = busType==3?mActivity.getString(R.string.bus_seat_number1):mActivity.getString(R.string.bus_seat_number);
            // Booked rows show the assigned seat number, and the other modes show how many places
            // are left.
            String restNum = busType==3?brm.getSeatNumber():brm.getPeopleNumber();
            viewHolder.tv_people_num.setText(seatLabel+restNum);

            viewHolder.tv_book_num.setText("" + brm.getBookNumber());
            if (!TextUtils.isEmpty(mDate) && mDate.length()>5) {
                // Cutting from index 5 turns yyyy-MM-dd into MM-dd.
                viewHolder.tv_date.setText(("" + mDate).substring(5));
            }

            // Removes the current year and its dash from both ends of the booking window; a window
            // in another year keeps its year.
            viewHolder.tv_time_slot.setText(("" + brm.getPresetParametersStart()).replace(UtilsDate.getYear()+"-","")
            +"~"+brm.getPresetParameters().replace(UtilsDate.getYear()+"-",""));
            /*设置按钮预约or取消*/
            viewHolder.tv_reserve.setText(busType==3?mActivity.getString(R.string.btn_unsubscribe):mActivity.getString(R.string.btn_reserve));

            /*设置按钮绿色 */
            if(busType != 3){
                // Only a book flag of "0" can be booked; any other value shows the already-booked
                // label with a gray, inactive button.
                if("0".equals(brm.getBookFlag())){
                    viewHolder.tv_reserve.setBackgroundResource(R.drawable.btn_green_batch_small);
                    viewHolder.tv_reserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stored before the request so the success callback has the row to
                            // fill in and hand to the result screen.
                            reserveModel = brm;

                            //避免多次点击，需要将按钮置灰，请求结果之后在展示。
                            getBusReserve(""+brm.getBusNumberId());

                            /*setOnclick(null)并恢复颜色*/
                            setBtnBg(viewHolder.tv_reserve);

                        }
                    });
                    initItemColor(viewHolder.tv_time_slot, viewHolder.tv_book_num, true);
                }else{
                    initItemColor(viewHolder.tv_time_slot, viewHolder.tv_book_num, false);
                    viewHolder.tv_reserve.setText(mActivity.getString(R.string.btn_unreserve));//已预约
                    /*setOnclick(null)去掉点击事件，颜色灰色*/
                    setBtnBg(viewHolder.tv_reserve);
                }
            }else{//已订班车
                if(busType==3){
                    // Only a book flag of "2" can be cancelled; other values show the subscribe-ok
                    // label with a gray, inactive button.
                    if("2".equals(brm.getBookFlag())){
                        viewHolder.tv_reserve.setBackgroundResource(R.drawable.btn_green_batch_small);
                        viewHolder.tv_reserve.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reserveModel = brm;
                                // Sends the booking id together with the bus name that is used
                                // later to find the calendar reminder.
                                getBusUnsubscribe(""+brm.getBusNumberBookId(),brm.getPassengerBus());
                                /*setOnclick(null)并恢复颜色*/
                                setBtnBg(viewHolder.tv_reserve);
                            }
                        });
                        initItemColor(viewHolder.tv_time_slot, viewHolder.tv_book_num, true);
                    }else{
                        initItemColor(viewHolder.tv_time_slot, viewHolder.tv_book_num, false);
                        viewHolder.tv_reserve.setText(mActivity.getString(R.string.btn_subscribe_ok));
                        /*setOnclick(null)去掉点击事件，颜色灰色*/
                        setBtnBg(viewHolder.tv_reserve);
                    }
                }else{
                    initItemColor(viewHolder.tv_time_slot, viewHolder.tv_book_num, false);
                    /*setOnclick(null)去掉点击事件，颜色灰色*/
                    setBtnBg(viewHolder.tv_reserve);
                }
            }

            // Each branch above sets or clears the button listener, so a recycled row never keeps
            // a handler from a different trip.
            return convertView;
        }

        /**
         * Caches the ten text views of one row layout so getView does not look them up again for
         * recycled rows.
         */
        class ViewHolder {
            TextView tv_star_time, tv_end_time,
                    tv_start_station, tv_end_station,
                    tv_people_num, tv_book_num,
                    tv_reserve, tv_bus_title,
                    tv_time_slot, tv_date;
        }
    }



}
