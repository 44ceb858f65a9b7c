/*
 * Base fragment for screens hosted by ImportantActivity that share a header (title, back, right
 * text and icon) and a "no network" prompt. onCreate binds the activity, shared-preference helper
 * and database, and starts listening for connectivity changes. The first onCreateView inflates the
 * subclass layout, looks up the header views, then runs the subclass hooks in a fixed order:
 * initView, setBack, setTitle, initData, getData. It then sets the prompt from the current network
 * state. The receiver keeps that prompt in step with later changes until onDestroy unregisters it.
 */
package com.jalvero.mobileapproval.fragment.important;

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
import com.jalvero.mobileapproval.activity.ImportantActivity;
import com.jalvero.mobileapproval.database.DBManager;
import com.jalvero.mobileapproval.http.BaseHttpClientRequest;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsSP;

public abstract class BaseImportantFragment extends Fragment implements GTConstants{
	
	protected String SERVERURL = "";
	protected ImportantActivity mActivity;
	protected TextView tv_title, tv_back, tv_prompt, tv_right;
	protected ImageView iv_right;
	public DBManager db;
	protected UtilsSP spUtils;
	/**
	 * Cached root view: once set, later onCreateView calls return it without re-running the hooks
	 * or fetching data again.
	 */
	private View mFragmentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast fails for any host that is not an ImportantActivity; subclasses rely on its methods
		// through mActivity.
		mActivity = (ImportantActivity)getActivity();
		spUtils = new UtilsSP(mActivity);
		db = DBManager.getInstance(mActivity);
		// Registered here, before the view exists, so initNet must tolerate a null tv_prompt.
		registerBroadcastReceiver();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mFragmentView == null) {
            // Inflate the layout for this fragment
            mFragmentView = inflater.inflate(initLayoutResources(),container, false);
            
            tv_title = (TextView) mFragmentView.findViewById(R.id.tv_title);
    		tv_back = (TextView) mFragmentView.findViewById(R.id.tv_back);
    		tv_prompt = (TextView) mFragmentView.findViewById(R.id.tv_prompt);
    		tv_right = (TextView) mFragmentView.findViewById(R.id.tv_right);
    		iv_right = (ImageView) mFragmentView.findViewById(R.id.iv_right);
            
            // initView runs before setBack and setTitle. initData runs before getData, so getData
            // can use objects that initData builds.
            initView(mFragmentView);
            setBack(tv_back);
            setTitle(tv_title);
    		initData();
    		getData();
    		// Initial prompt state; the receiver only reports changes after this point.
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
		// Pairs with the registration in onCreate on the same activity instance.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	protected ImageView loadImage(ImageView imageView, String url){
		// Delegates to the shared request singleton bound to this activity.
		return BaseHttpClientRequest.getInstance(mActivity).loadImage(imageView, url, 0, 0);
	}
	
	/**
	 * Called during onCreateView, before any view lookup, so subclasses can also trigger
	 * activity-level side effects here.
	 */
	protected abstract int initLayoutResources();
	
	protected abstract void initView(View fragmentView);
	
	protected abstract void setTitle(TextView tvTitle);

	protected abstract void setBack(TextView tvBack);
	
	protected abstract void initData();
	
	protected abstract void getData();


	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Rechecks the state itself instead of reading the intent extras, so the value
				// matches the initial check in onCreateView.
				int netWrokState = Utils.checkNetworkInfo(mActivity);
				initNet(netWrokState);
			} 
		}
	};
	
	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);

	}
	
	/**
	 * Only type NETWORK_NONE shows the prompt; every other value hides it.
	 */
	private void initNet(int type){
		// Null when a broadcast arrives before onCreateView or when a layout has no tv_prompt
		// view.
		if(tv_prompt != null){
			if(type == NETWORK_NONE){
				tv_prompt.setVisibility(View.VISIBLE);
			}else{
				tv_prompt.setVisibility(View.GONE);
			}
		}
	}

}
