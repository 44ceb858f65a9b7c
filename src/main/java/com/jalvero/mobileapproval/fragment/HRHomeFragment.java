/*
 * Shows the signed-in user's HR approval categories in a swipe-menu list with pull-to-refresh, and
 * lets the user open a category, open approval history, or batch-approve a category. getData posts
 * the session fields through HRHomeProtocol, and its callback replaces listData and calls setData,
 * which switches between the list and the empty view. A swipe on a row opens a confirmation popup,
 * batchApproval posts through BatchApprovalProtocol, and a successful batch sets isRefresh and
 * reloads the list. The isBusy flag is shared by both callbacks and onRefresh, so a
 * pull-to-refresh is ignored while a request runs. Opening a category or the history pushes
 * HRProcessFragment, whose back callback reloads this list.
 */
package com.jalvero.mobileapproval.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.http.BatchApprovalProtocol;
import com.jalvero.mobileapproval.http.HRHomeProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.HRHomeModel;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.view.PWCustomMiddle;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.jalvero.mobileapproval.view.swipemenulistview.SwipeMenu;
import com.jalvero.mobileapproval.view.swipemenulistview.SwipeMenuCreator;
import com.jalvero.mobileapproval.view.swipemenulistview.SwipeMenuItem;
import com.jalvero.mobileapproval.view.swipemenulistview.SwipeMenuListView;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * EHR-首页
 */
public class HRHomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnClickListener {

    private boolean isRefresh = false;    //是否下拉刷新
    /**
     * Set true by each callback's onStart and false on success or failure; onRefresh returns early
     * while it is true.
     */
    private boolean isBusy = false;

    private SwipeMenuListView listview;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    private HomeAdapter adapter;
    private List<HRHomeModel> listData = new ArrayList<>();
    private SwipeRefreshLayout mSwipeLayout;
    private TextView btn_refresh;
    private LinearLayout ll_null;

    private HRHomeProtocol pro;
    private IResponseCallback<DataSourceModel<List<HRHomeModel>>> callback;

    private BatchApprovalProtocol batchPro;
    private IResponseCallback<DataSourceModel<String>> batchCallback;
    public static String preview = "";

    /**
     * 刷新数据回调
     */
    public interface OnRefreshData {
        void onRefresh();
    }

    /**
     * Listener set by the host and fired from onDestroyView, so the host hears about it each time
     * this fragment's view is torn down.
     */
    private OnRefreshData onRefreshData;

    public void setOnRefreshData(OnRefreshData ofd) {
        this.onRefreshData = ofd;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onRefreshData != null) {
            onRefreshData.onRefresh();
        }
    }

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_hr_home;
    }

    @Override
    protected void initView(View v) {
        listview = (SwipeMenuListView) v.findViewById(R.id.listview);
        ll_null = (LinearLayout) v.findViewById(R.id.ll_null);

        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(mActivity.getString(R.string.ehr_history));
        tv_right.setOnClickListener(this);

        btn_refresh = (TextView) v.findViewById(R.id.btn_refresh);
        btn_refresh.setText(mActivity.getString(R.string.refresh_data));
        btn_refresh.setOnClickListener(this);

        // Setup refresh listener which triggers new data loading
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The first argument lets the spinner scale while it is pulled in; 390 is the pixel offset
        // where the pulled spinner comes to rest.
        mSwipeLayout.setProgressViewEndTarget(true, 390);
        // Configure the refreshing colors
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_light);


        // The adapter gets the current listData reference; later loads replace that reference and
        // pass the new list through adapter.setData, so both must stay in step.
        adapter = new HomeAdapter(mActivity, listData);
        // The animation adapter wraps HomeAdapter and needs the list view so it can animate rows
        // as they appear from the bottom.
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(listview);
        listview.setAdapter(swingBottomInAnimationAdapter);
        listview.setOnScrollListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the loaded data are ignored instead of being read from listData.
                if (position >= listData.size()) {
                    return;
                }
                HRHomeModel hrHomeModel = listData.get(position);
                UtilsLog.d("====","==HRTASKDEFID=="+hrHomeModel.getHRTASKDEFID());
                // Type 1 opens one category: the process name is the key, and the row's HRID and
                // task definition id go along with it.
                changeFra(hrHomeModel.getHRPROCESSNAME(),
                        1, hrHomeModel.getHRID(),hrHomeModel.getHRTASKDEFID());
            }
        });

        // Starts with the spinner hidden; the list request's onStart turns it on again.
        mSwipeLayout.setRefreshing(false);

        // Each row's menu has a single item, so the only index the click listener sees is 0,
        // handled as case 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        mActivity);
                // set item background
                openItem.setBackground(R.drawable.bg_swipe_menu);
                // set item width
                openItem.setWidth(UtilsDensity.dip2px(mActivity, 120));
                // set item title
                openItem.setTitle(mActivity.getString(R.string.batch_approval));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);


            }
        };

        // set creator
        listview.setMenuCreator(creator);
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    // A category holding more than 50 items only shows a prompt and opens no
                    // popup; for example NUM 51 is refused and NUM 50 goes on.
                    case 0:
                        //一键审批
                        if (listData.get(position).getNUM() > 50) {
                            ToastCustom.show(mActivity, mActivity.getString(R.string.hr_approve_prompt));
                            return false;
                        }
                        PWCustomMiddle pw = new PWCustomMiddle(mActivity, listview);
                        // The "now" count is the number of comma-separated ids in PROCS, so
                        // "a,b,c" gives 3; the "all" count is the row's NUM, and the two formatted
                        // texts are joined into one message.
                        String batchNowText = String.format(mActivity.getString(R.string.batch_now), listData.get(position).getPROCS().split(",").length);
                        String batchAllText = String.format(mActivity.getString(R.string.batch_all), listData.get(position).getNUM());
                        pw.setContent(mActivity.getString(R.string.batch_approval),
                                batchNowText +
                                        batchAllText);
                        pw.setSuccessClick(new PWCustomMiddle.OnSuccess() {

                            @Override
                            public void onClick(int which) {
                                // Only button 0 of the popup sends the approval; any other button
                                // just dismisses it.
                                if (which == 0) {
                                    // The row is read again from listData at click time, so the
                                    // ids sent are those of whatever list is current when the user
                                    // confirms.
                                    batchApproval(listData.get(position).getHRID(),
                                            listData.get(position).getPROCS());
                                }
                            }
                        });
                        pw.showPopAwindow();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        pro = new HRHomeProtocol(mActivity);
        callback = new IResponseCallback<DataSourceModel<List<HRHomeModel>>>() {

            // Runs after a list load: it stops the spinner, clears busy, and replaces listData
            // with the returned list whether or not a refresh was asked for.
            @Override
            public void onSuccess(DataSourceModel<List<HRHomeModel>> model) {
                mSwipeLayout.setRefreshing(false);
                isBusy = false;
                // On a refresh the old list is emptied before the field is pointed at the new one.
                if (isRefresh) {
                    isRefresh = false;
                    listData.clear();
                }
                listData = model.temp;
                setData();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                mSwipeLayout.setRefreshing(false);
                isBusy = false;

                // The server's message is shown, and setData runs again so the empty view or list
                // matches whatever listData still holds.
                ToastCustom.show(mActivity, "" + errorModel.getRtnMsg());
                setData();
            }

            @Override
            public void onStart() {
                mSwipeLayout.setRefreshing(true);
                isBusy = true;
            }
        };


        batchPro = new BatchApprovalProtocol(mActivity);
        batchCallback = new IResponseCallback<DataSourceModel<String>>() {

            // A successful batch marks the next load as a refresh and reloads, so the approved
            // items drop out of the list.
            @Override
            public void onSuccess(DataSourceModel<String> model) {
                mSwipeLayout.setRefreshing(false);
                isBusy = false;

                isRefresh = true;
                getData();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                mSwipeLayout.setRefreshing(false);
                isBusy = false;

                ToastCustom.show(mActivity, "" + errorModel.getRtnMsg());
            }

            @Override
            public void onStart() {
                // The spinner is turned on only if no other request has already shown it.
                if (!isBusy) {
                    mSwipeLayout.setRefreshing(true);
                }
                isBusy = true;
            }
        };
    }

    @Override
    protected void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("sid", spUtils.getStringData("sid"));
            jsonObject.put("groupName", "noGroup");
            jsonObject.put("client", "android");
            jsonObject.put("version", "1");
        } catch (Exception e) {
        }
        pro.getData(Request.Method.POST, mActivity.getHRHomeUrl(), jsonObject, callback);
    }

    /**
     * An empty or null list hides the refresh container and shows the empty view, which holds the
     * refresh button.
     */
    private void setData() {
        if (listData == null || listData.size() == 0) {
            ll_null.setVisibility(View.VISIBLE);
            mSwipeLayout.setVisibility(View.GONE);
        } else {
            ll_null.setVisibility(View.GONE);
            mSwipeLayout.setVisibility(View.VISIBLE);
        }


        // The adapter keeps its own list reference, so it must be handed the new list before
        // notifyDataSetChanged or it would redraw the old one.
        adapter.setData(listData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the category's HRID as tabIndex and its comma-separated process ids unchanged, with
     * the same session fields as the list request, to the URL that MainActivity supplies;
     * batchCallback handles the result.
     */
    private void batchApproval(String hrId, String strProcessIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("strProcessIds", strProcessIds);
            jsonObject.put("tabIndex", hrId);
            jsonObject.put("client", "android");
            jsonObject.put("version", "1");
        } catch (Exception e) {
        }
        batchPro.getData(Request.Method.POST, mActivity.getHRBatchUrl(), jsonObject, batchCallback);
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.ehr_title_todo));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
    }
    //===========下拉刷新回调========================================================

    @Override
    public void onRefresh() {
        // Drops the pull while a list or batch request is running.
        if (isBusy) {
            return;
        }

        // Marks the load as a refresh, so onSuccess clears the old list first.
        isRefresh = true;
        getData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Type 2 with empty key and ids opens approval history instead of one category.
            case R.id.tv_right:
                //审批历史
                changeFra("", 2, "","");
                break;
            case R.id.btn_refresh:
                // The empty view's button goes through onRefresh, so it is ignored while a request
                // is busy.
                onRefresh();
                break;
        }

    }

    /**
     * Pushes an HRProcessFragment set up with the given key, type and ids, and registers a back
     * callback on it.
     */
    private void changeFra(String key, int type,
                           String hrid,String defId) {
        HRProcessFragment fragment = new HRProcessFragment();
        fragment.setKey(key, type, hrid,defId);
        fragment.setOnBack(new HRProcessFragment.OnBack() {

            @Override
            public void back(boolean refresh) {
                // Reloads on return whatever refresh value is passed; isRefresh is not set, but
                // onSuccess still replaces listData with the new response.
                getData();
            }
        });
        mActivity.changeFragment(fragment);
    }

    /**
     * 适配器
     */
    class HomeAdapter extends BaseAdapter {

        private List<HRHomeModel> mItems;    //数据
        private MainActivity mActivity;    //activity
        private Context mContext;

        private com.jalvero.mobileapproval.adapter.HomeAdapter.DeleteClick deleteClick;


        private LayoutInflater inflater;

        /**
         * The context must be a MainActivity, since it is cast to one here to read string
         * resources in getView.
         */
        public HomeAdapter(Context c, List<HRHomeModel> items) {
            this.mItems = items;
            this.mContext = c;
            this.mActivity = (MainActivity) c;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
         */
        public void setData(List<HRHomeModel> data) {
            mItems = data;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public HRHomeModel getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it is not stable when the list is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its views cached in a ViewHolder tag only when no recycled
            // view is given; recycled rows reuse that holder.
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.item_hr_home, null);
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
                holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
                holder.tv_num= (TextView) v.findViewById(R.id.tv_num);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            HRHomeModel item = mItems.get(position);
            String hrId=item.getHRID();

            // The icon is set on every bind, so a recycled row never keeps the previous row's
            // image.
            initIcon(hrId,holder.icon);
            holder.tv_content.setText(mActivity.getString(R.string.approval_todo));
            // Counts of 100 or more show as "99+", so 100 shows "99+" and 99 shows "99".
            holder.tv_num.setText(""+(item.getNUM()>=100?"99+":item.getNUM()));
            holder.tv_title.setText(""+item.getHRPROCESSNAME());


            return v;
        }

        public class ViewHolder {
            ImageView icon;
            TextView tv_title;
            TextView tv_content;
            TextView tv_num;
        }
    }

    /**
     * Maps a row's HRID string to its category icon, comparing the exact text such as "1004".
     */
    private void initIcon(String hrId,ImageView icon){
        // Ids outside 1001–1013 show no image, also in a recycled row.
        switch (hrId){
            case "1001":
                icon.setImageResource(R.drawable.icon_overtime);
                break;
            case "1002":
                icon.setImageResource(R.drawable.icon_abnormal);
                break;
            case "1003":
                icon.setImageResource(R.drawable.icon_quit);
                break;
            case "1004":
                icon.setImageResource(R.drawable.icon_leave);
                break;
            case "1005":
                icon.setImageResource(R.drawable.icon_ehr_punishmen);
                break;
            case "1006":
                icon.setImageResource(R.drawable.icon_ehr_position);
                break;
            case "1007":
                icon.setImageResource(R.drawable.icon_ehr_personnel);
                break;
            case "1008":
                icon.setImageResource(R.drawable.icon_ehr_vacation);
                break;
            case "1009":
                icon.setImageResource(R.drawable.icon_ehr_holiday);
                break;
            case "1010":
                icon.setImageResource(R.drawable.icon_ehr_worker);
                break;
            case "1011":
                icon.setImageResource(R.drawable.icon_ehr_routine);
                break;
            case "1012":
                icon.setImageResource(R.drawable.icon_ehr_insurance);
                break;
            case "1013":
                icon.setImageResource(R.drawable.icon_ehr_mechanic);
                break;
            default:
                icon.setImageDrawable(null);
        }

    }
}
