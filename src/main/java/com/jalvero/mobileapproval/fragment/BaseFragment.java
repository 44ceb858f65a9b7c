/*
 * Gives each screen fragment a shared setup. onCreate stores the hosting MainActivity, a
 * preferences helper and the DBManager instance, and registers a connectivity receiver.
 * onCreateView inflates the subclass layout once, finds the common header views and calls the
 * subclass hooks in a fixed order: initView, setBack, setTitle, initData, getData. The network
 * prompt is shown or hidden from the current state at creation and again on each connectivity
 * broadcast, and onDestroy unregisters the receiver.
 */
package com.jalvero.mobileapproval.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.database.DBManager;
import com.jalvero.mobileapproval.http.BaseHttpClientRequest;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsSP;

public abstract class BaseFragment extends Fragment implements GTConstants {
    /**
     * Once set, onCreateView returns this view unchanged, so the hooks run only on the first
     * inflation for this fragment instance.
     */
    private View mFragmentView;
    protected MainActivity mActivity;
    protected UtilsSP spUtils;
    public DBManager db;
    protected TextView tv_back;     //返回键
    protected TextView tv_prompt;   //网络检测
    protected TextView tv_title;    //标题
    protected ImageView iv_right;   //右上角图标
    protected TextView tv_right;    //右上角文字
    protected String SERVERURL = "";  // 服务器根路径

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments built on this class can only be hosted by MainActivity; any other activity
        // type throws ClassCastException here.
        mActivity = (MainActivity) getActivity();
        spUtils = new UtilsSP(mActivity);
        db = DBManager.getInstance(mActivity);
        registerBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(initLayoutResources(), container, false);
            tv_title = (TextView) mFragmentView.findViewById(R.id.tv_title);
            tv_back = (TextView) mFragmentView.findViewById(R.id.tv_back);
            // Each header lookup returns null when the layout lacks that id, and subclasses
            // receive those nulls in setBack and setTitle.
            if (tv_back != null) { //页眉头左上角点击事件
                tv_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.backFragment();
                    }
                });
            }
            tv_prompt = (TextView) mFragmentView.findViewById(R.id.tv_prompt);
            tv_right = (TextView) mFragmentView.findViewById(R.id.tv_right);
            iv_right = (ImageView) mFragmentView.findViewById(R.id.iv_right);
            // initView runs first so subclasses have their views before initData and getData use
            // them. initData follows setTitle, so a title set there replaces the one from
            // setTitle.
            initView(mFragmentView);
            setBack(tv_back);
            setTitle(tv_title);   //当前视图的标题
            initData();
            getData();
            // Applies the current network state as soon as tv_prompt has been looked up.
            initNet(Utils.checkNetworkInfo(mActivity));
        }
        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate with the same receiver object, once per
        // fragment instance.
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }


    protected abstract int initLayoutResources();

    protected abstract void initView(View v);

    protected abstract void initData();

    protected abstract void getData();

    protected abstract void setTitle(TextView tv_title);

    protected abstract void setBack(TextView tv_back);

    protected ImageView loadImage(ImageView v, String value) {
        // Delegates to the shared request client's loadImage, passing 0 for both numeric
        // arguments.
        return BaseHttpClientRequest.getInstance(mActivity).loadImage(v, value, 0, 0);
    }

    private void registerBroadcastReceiver() {
        // 注册网络变化广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Stays registered from onCreate to onDestroy, so tv_prompt can be updated while
                // the view is not on screen.
                int netWrokState = Utils.checkNetworkInfo(mActivity);// 接收网络变化的广播
                initNet(netWrokState);
            }
        }

    };

    private void initNet(int netWrokState) {
        if (tv_prompt != null) {
            // Only NETWORK_NONE (no network) shows the prompt; any other value hides it.
            if (netWrokState == NETWORK_NONE) {
                tv_prompt.setVisibility(View.VISIBLE);
            } else {
                tv_prompt.setVisibility(View.GONE);
            }
        }
    }
}
