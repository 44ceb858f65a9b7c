/*
 * Shows the user's messages in a pull-to-refresh list and flags unread items marked with a red
 * icon. getData builds a JSON body from stored login values and the device id, then POSTs it
 * through MessageProtocol with the callback made in initData. onResume and pull-to-refresh both
 * call getData. The callback toggles the refresh spinner, refills listData in place and redraws
 * the adapter. Tapping a row records it as read, hides the tab badge once no row is flagged, and
 * opens the row's text in a WebViewFragment.
 */
package com.jalvero.mobileapproval.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.adapter.MessageAdapter;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.http.MessageProtocol;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.MessageModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息
 */
public class MessageFragment extends BaseFragment implements GTConstants, AbsListView.OnScrollListener, OnDismissCallback, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView listview;
    private MessageAdapter adapter;
    private List<MessageModel> listData = new ArrayList<>();
    private MessageProtocol pro;
    private IResponseCallback<DataSourceModel<List<MessageModel>>> callback;
    private SwipeRefreshLayout  mSwipeLayout;
    /**
     * Read when the layout is requested, by controlBottom, and by setBack to hide the back button,
     * so setShowBottom only matters if it is called before those run.
     */
    private boolean showBottom = true;

    @Override
    protected int initLayoutResources() {
        mActivity.controlBottom(showBottom);
        return R.layout.fragment_message;
    }

    @Override
    protected void initView(View view) {
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color, R.color.jalvero_official_green, R.color.jalvero_green_dark);
        // The adapter is built over listData, which the callback clears and refills rather than
        // reassigning, and after each load the list is also passed in again through setData.
        adapter = new MessageAdapter(mActivity, listData, 0);
        // Wraps the real adapter so rows animate in from the bottom; setAbsListView ties the
        // animation to this list.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(listview);
        listview.setAdapter(swingBottomInAnimationAdapter);
        listview.setOnScrollListener(this);
    }

    @Override
    protected void initData() {
        pro = new MessageProtocol(mActivity);
        // One callback instance is kept and reused for every request made by getData.
        callback = new IResponseCallback<DataSourceModel<List<MessageModel>>>() {
            @Override
            public void onSuccess(DataSourceModel<List<MessageModel>> response) {
                mSwipeLayout.setRefreshing(false);
                // A null temp leaves the current rows as they are, while an empty non-null list
                // clears them.
                if (response.temp != null) {
                    listData.clear();
                    listData.addAll(response.temp);
                    for (int i = 0; i < listData.size(); i++) {
                        // A row is flagged only when its red icon value is exactly "1" and its id
                        // is not yet recorded as read; for example "1" on a new id sets show to
                        // true, while "0" or an already read id leaves show as the response gave
                        // it.
                        if ("1".equals(listData.get(i).getRedIcon()) && !Utils.msgIsReaded(listData.get(i).getId(),getActivity())){
                            UtilsLog.e("MessageFragment","getId: " + listData.get(i).getId());
                            listData.get(i).setShow(true);
                        }
                    }
                    adapter.setData(listData);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ErrorModel error) {
                mSwipeLayout.setRefreshing(false);
                // Concatenating with "" turns a null message into the text "null" instead of
                // throwing.
                ToastCustom.toastShow(mActivity, "" + error.getRtnMsg(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onStart() {
                mSwipeLayout.setRefreshing(true);
            }
        };

    }

    @Override
    protected void getData() {
        // If a put throws, the request is still sent with whatever keys were added before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("client", "android");
            jsonObject.put("version", "1");
        } catch (Exception e) {
        }
        // The URL comes from the hosting activity, and results arrive through the callback's
        // onStart, onSuccess and onFailure.
        pro.getData(Request.Method.POST, mActivity.getMessageUrl(), jsonObject, callback);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        UtilsLog.e("setUserVisibleHint"," MsgFragment ===============================");
    }

    @Override
    public void onResume() {
        super.onResume();
        UtilsLog.e("onResume"," MsgFragment ===============================");
        // Reloads the list every time the fragment resumes, not only on first display.
        getData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onDismiss(AbsListView absListView, int[] reverseSortedPositions) {

    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.home_tab_message));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
        if (tvBack != null) {
            // The back button is hidden only while showBottom is true; otherwise its visibility is
            // left unchanged.
            if (showBottom)
                tvBack.setVisibility(View.GONE);
        }
    }

    public void setShowBottom(boolean show) {
        this.showBottom = show;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Recording the id as read means the check in onSuccess will not flag this row again on
        // the next load.
        listData.get(position).setShow(false);
        Utils.setReadMsgs(listData.get(position).getId(),getActivity());
        adapter.notifyDataSetChanged();
        // Scans for any row still flagged; the badge is cleared through msgBadgeShowOrGone(0) only
        // when none remain, and is otherwise left as it is.
        boolean badgeGone = true;
        for (int i = 0; i <listData.size() ; i++) {
            if (listData.get(i).isShow()){
                badgeGone = false;
                break;
            }
        }
        if (badgeGone){
            mActivity.msgBadgeShowOrGone(0);
        }
        WebViewFragment wf = new WebViewFragment();
        // The row's title and message body are passed to the web view page.
        wf.setData(listData.get(position).getTitle(), listData.get(position).getMessage(), true, WEBVIEW_TYPE, "", "");
        mActivity.changeFragment(wf);
    }

    @Override
    public void onRefresh() {
        getData();
    }
}
