/*
 * Shows the contacts of one group in a grid, loading them from DBManager through searchAllPhone
 * when the view is constructed and again whenever setType is called. The adapter receives the
 * database result with one empty SortModel added at the end. The group id and name reach
 * PhoneAdapter only at construction, so setType changes the rows but not those adapter arguments.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.adapter.PhoneAdapter;
import com.jalvero.mobileapproval.database.DBManager;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.view.provinceselector.SortModel;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;

import java.util.ArrayList;
import java.util.List;

public class PhoneView extends LinearLayout implements GTConstants, AbsListView.OnScrollListener, OnDismissCallback,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemLongClickListener {
    private PhoneAdapter adapter;
    private MainActivity mActivity;
    private DBManager db;
    private GridView gridView;
    private List<SortModel> listData = new ArrayList<SortModel>();
    private boolean showX = false;

    OnSuccess onSuccess;

    public interface OnSuccess {
        void onNotice(int type, int groupNum, int totalNum);
    }

    public PhoneView(Context context, DBManager db, String groupId, String groupName) {
        super(context);
        this.mActivity = (MainActivity) context;
        this.db = db;
        // Passing this as the root attaches view_phone directly to this LinearLayout.
        View convertView = LayoutInflater.from(context).inflate(R.layout.view_phone, this);
        initViews(convertView, groupId, groupName);
        getDataByGroup(groupId);
    }

    public void setOnSuccess(OnSuccess os) {
        this.onSuccess = os;
    }


    public void setType(String groupId) {
        getDataByGroup(groupId);
    }

    private void initViews(View convertView, String groupId, String groupName) {
        gridView = (GridView) convertView.findViewById(R.id.gridview);
        gridView.setOnItemLongClickListener(this);
        // The adapter starts with the empty list; getDataByGroup then replaces it through setData.
        adapter = new PhoneAdapter(mActivity, listData, db,groupId,groupName);
        gridView.setAdapter(adapter);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {

    }


    /**
     * 获取列表数据
     *
     * @param groupId
     */
    private void getDataByGroup(String groupId) {
        // The field is replaced by the list the database returns, and the blank entry is appended
        // to that list. For example, a group with 3 contacts gives the adapter 4 items, the last
        // one empty.
        listData = db.searchAllPhone(groupId);
        SortModel wp = new SortModel();
        listData.add(wp);
        adapter.setData(listData);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
