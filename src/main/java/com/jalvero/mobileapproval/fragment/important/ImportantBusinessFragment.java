/*
 * Shows the business groups as a grid of items. Pulling the grid down reloads the groups, and
 * tapping one opens ImportantListNewFragment for that group. initData builds the protocol object
 * and the one callback that every request shares. getData posts a JSON body built from stored
 * login data to MainActivity.EMTTASKGroupList. The callback drives the refresh spinner and swaps
 * the results into listData, which the adapter holds.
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
import com.jalvero.mobileapproval.view.MyGridView;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImportantBusinessFragment extends BaseImportantFragment implements
		 SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener ,
		AbsListView.OnScrollListener{
	
	MyGridView gridView;
	EMTGroupAdapter adapter;
	List<EMTGroupList> listData = new ArrayList<EMTGroupList>();
	private SwipeRefreshLayout mSwipeLayout;
	private EMTGroupProtocol pro;
	private IResponseCallback<DataSourceModel<List<EMTGroupList>>> callback;
	
	@Override
	protected int initLayoutResources() {
		// Side effect on the host activity, run each time the base class inflates this layout.
		mActivity.controlBottom(true);
		return R.layout.fragment_business_important;
	}

	@Override
	protected void initView(View fragmentView) {
		// Back handling is wired here, which is why setBack is empty.
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finishImportant();
			}
		});
		gridView = (MyGridView) fragmentView.findViewById(R.id.gridview_app_list);
		gridView.setOnItemClickListener(this);
		mSwipeLayout = (SwipeRefreshLayout)fragmentView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color,
                R.color.jalvero_official_green, 
                R.color.jalvero_green_dark);
        // The adapter receives listData itself, so the callback's in-place clear and addAll show
        // up after notifyDataSetChanged.
        adapter = new EMTGroupAdapter(mActivity, listData);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);  
        // The animation wrapper needs the grid reference to animate rows as they scroll in.
        swingBottomInAnimationAdapter.setAbsListView(gridView);
        gridView.setAdapter(swingBottomInAnimationAdapter);
        gridView.setOnScrollListener(this);
	}

	@Override
	protected void setTitle(TextView tvTitle) {
		tvTitle.setText("业务");
	}

	@Override
	protected void setBack(TextView tvBack) {
	}

	@Override
	protected void initData() {
		pro = new EMTGroupProtocol(mActivity);
		callback = new IResponseCallback<DataSourceModel<List<EMTGroupList>>>(){

			@Override
			public void onSuccess(
					DataSourceModel<List<EMTGroupList>> result) {
				// The spinner stops even when temp is null; in that case the grid and list keep
				// their old contents and no message is shown.
				mSwipeLayout.setRefreshing(false);
				if(result.temp != null){
					// Replaces rather than appends, so repeated pull-to-refresh does not duplicate
					// groups.
					listData.clear();
					listData.addAll(result.temp);
					adapter.setData(listData);
	                adapter.notifyDataSetChanged();
	                mActivity.showMsg(result.rtnMsg);
				}
			}

			@Override
			public void onFailure(ErrorModel errorModel) {
				mSwipeLayout.setRefreshing(false);
				ToastCustom.toastShow(mActivity, ""+errorModel.getRtnMsg(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onStart() {
				// Also fires for the first load from onCreateView, so the spinner shows on open.
				mSwipeLayout.setRefreshing(true);
			}
			
		};
	}
	
	@Override
	protected void getData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Credentials come from shared preferences under "login_name" and "sid", alongside the
			// device id.
			jsonObject.put("AD",spUtils.getStringData("login_name"));
			jsonObject.put("token" , spUtils.getStringData("sid"));
			jsonObject.put("DID", Utils.getDID(mActivity));
			jsonObject.put("client","android");
			jsonObject.put("type","BS");
		} catch (Exception e) {
		}
		
        pro.getData(Request.Method.POST,MainActivity.EMTTASKGroupList,jsonObject,callback);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// Reuses the same callback, so a refresh replaces listData exactly like the first load.
		getData();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImportantListNewFragment newFragment = new ImportantListNewFragment();
		// position indexes listData directly, so the tapped item is read from the same list the
		// adapter shows.
		newFragment.setData(listData.get(position));
		mActivity.changeFragment(newFragment);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		
	}
}
