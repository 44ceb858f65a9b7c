/*
 * Shows a grid of groups fetched from the server by a POST request, and lets the user refresh it
 * by swiping or open one group in a list screen. initData builds the protocol and the callback
 * that getData passes along, so initData must run before getData or onRefresh, or pro and callback
 * are still null. The callback turns the swipe spinner on and off, refills the shared listData and
 * tells the adapter. onItemClick reads the same list by position, so the grid and the list must
 * stay in step.
 */
package com.jalvero.mobileapproval.fragment.important;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.adapter.EMTGroupAdapter;
import com.jalvero.mobileapproval.http.EMTGroupProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.EMTGroupList;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.view.MyGridView;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImportantHomeFragment extends BaseImportantFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    MyGridView gridView;

    private IResponseCallback<DataSourceModel<List<EMTGroupList>>> callback;
    private SwipeRefreshLayout mSwipeLayout;
    EMTGroupAdapter adapter;
    /**
     * Shared with the adapter and with onItemClick. It is cleared and refilled in place and never
     * reassigned, so every holder keeps seeing the same list object.
     */
    List<EMTGroupList> listData = new ArrayList<>();
    private EMTGroupProtocol pro;

    public ImportantHomeFragment() {
    }

    @Override
    protected int initLayoutResources() {
        // Side effect: every time the layout id is requested, the activity's controlBottom is
        // called with true.
        mActivity.controlBottom(true);
        return R.layout.fragment_home_important;
    }

    @Override
    protected void initView(View view) {

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finishImportant();
            }
        });

        gridView = (MyGridView) view.findViewById(R.id.gridview_app_list);
        gridView.setOnItemClickListener(this);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color,
                R.color.jalvero_official_green,
                R.color.jalvero_green_dark);

        adapter = new EMTGroupAdapter(mActivity, listData);
        // The animation wrapper is given the grid it animates, then installed as the grid's
        // adapter in place of the plain adapter.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(gridView);
        gridView.setAdapter(swingBottomInAnimationAdapter);

        gridView.setOnScrollListener(this);

    }

    @Override
    protected void initData() {
        pro = new EMTGroupProtocol(mActivity);
        callback = new IResponseCallback<DataSourceModel<List<EMTGroupList>>>() {

            @Override
            public void onSuccess(DataSourceModel<List<EMTGroupList>> result) {
                mSwipeLayout.setRefreshing(false);
                // A success with null temp keeps the old rows and shows no message. The spinner
                // has already been stopped above.
                if (result.temp != null) {
                    listData.clear();
                    listData.addAll(result.temp);
                    adapter.setData(listData);
                    adapter.notifyDataSetChanged();

                    mActivity.showMsg(result.rtnMsg);

                    UtilsLog.e("IResponseCallback", "= "+result.rtnMsg);
                }
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                mSwipeLayout.setRefreshing(false);
                // Prefixing an empty string makes a null message show as the text "null" rather
                // than passing null.
                ToastCustom.toastShow(mActivity, "" + errorModel.getRtnMsg(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onStart() {
                // Runs for every request, so the spinner also appears for loads not started by a
                // swipe.
                mSwipeLayout.setRefreshing(true);
            }
        };
    }

    @Override
    protected void getData() {
        JSONObject jsonObject = new JSONObject();
        // An exception while filling the object is ignored. The request still goes out with
        // whatever keys were added before it.
        try {
            // Login name and token are read from stored preferences under the keys login_name and
            // sid.
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("client", "android");
            jsonObject.put("type", "BG");
        } catch (Exception e) {
        }
        // The outcome arrives only through the callback built in initData.
        pro.getData(Request.Method.POST, MainActivity.EMTTASKGroupList, jsonObject, callback);
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        // The title is a fixed literal, not a string resource.
        tvTitle.setText("\u90e8\u95e8");
    }

    @Override
    protected void setBack(TextView tvBack) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // A swipe repeats exactly the same request as the initial load.
        getData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImportantListNewFragment listNewFragment = new ImportantListNewFragment();
        // The position is used directly as an index into listData, which relies on the grid
        // showing listData in the same order.
        listNewFragment.setData(listData.get(position));
        mActivity.changeFragment(listNewFragment);
    }

    /**
     * Scroll events are registered in initView, but both handlers do nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
