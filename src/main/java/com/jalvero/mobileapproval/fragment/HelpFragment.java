/*
 * Shows the message list with pull-to-refresh. getData posts the login name, token and device id
 * through MessageProtocol, and the callback from initData fills listData. Messages with a red icon
 * whose id is not yet recorded as read are flagged so the adapter can mark them. Tapping an item
 * records it as read, clears the activity's badge once no flagged item remains, and opens the
 * message in a WebViewFragment. getData uses pro and callback, so initData must run before it.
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
 * 消息提醒
 */
public class HelpFragment extends BaseFragment implements GTConstants,
		AbsListView.OnScrollListener, OnDismissCallback, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private ListView listview;
	private List<MessageModel> listData = new ArrayList<MessageModel>();
	private MessageProtocol pro;
	private MessageAdapter adapter;
	private IResponseCallback<DataSourceModel<List<MessageModel>>> callback;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Read in initLayoutResources and setBack, so setShowBottom takes effect only if it is called
	 * before those run.
	 */
	private boolean showBottom = true;

	@Override
	protected int initLayoutResources() {
		// Sets the activity's bottom bar as a side effect of supplying the layout.
		mActivity.controlBottom(showBottom);
		return R.layout.fragment_message;
	}

	@Override
	protected void initView(View v) {
		listview = (ListView) v.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		mSwipeLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color,
				R.color.jalvero_official_green, R.color.jalvero_green_dark);

		// The adapter wraps listData, and the animation adapter wraps it in turn; the ListView
		// talks to the animation adapter.
		adapter = new MessageAdapter(mActivity, listData, 0);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				adapter);
		swingBottomInAnimationAdapter.setAbsListView(listview);
		listview.setAdapter(swingBottomInAnimationAdapter);
		listview.setOnScrollListener(this);
	}

	@Override
	protected void initData() {
		pro = new MessageProtocol(mActivity);
		// Drives the refresh spinner: onStart turns it on, and both success and failure turn it
		// off.
		callback = new IResponseCallback<DataSourceModel<List<MessageModel>>>() {
			public void onSuccess(DataSourceModel<List<MessageModel>> list) {
				mSwipeLayout.setRefreshing(false);
				// A null temp leaves the current list unchanged.
				if (list.temp != null) {
					listData.clear();
					listData.addAll(list.temp);
					for (int i = 0; i < listData.size(); i++) {
						// Flags only items whose red icon is "1" and whose id Utils has not
						// recorded as read.
						if ("1".equals(listData.get(i).getRedIcon())
								&& !Utils.msgIsReaded(listData.get(i).getId(),
										getActivity())) {
							UtilsLog.e("MessageFragment", "getId: "
									+ listData.get(i).getId());
							listData.get(i).setShow(true);
						} 
					}
					adapter.setData(listData);
					adapter.notifyDataSetChanged();
				}
			}

			public void onFailure(ErrorModel errorModel) {
				mSwipeLayout.setRefreshing(false);
				ToastCustom.toastShow(mActivity, "" + errorModel.getRtnMsg(),Toast.LENGTH_SHORT);
			}

			@Override
			public void onStart() {
				mSwipeLayout.setRefreshing(true);
			}

		};
	}

	@Override
	protected void getData() {
		// If any put throws, the remaining keys are skipped and the request is still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("AD", spUtils.getStringData("login_name"));
			jsonObject.put("token", spUtils.getStringData("sid"));
			jsonObject.put("DID", Utils.getDID(mActivity));
			jsonObject.put("client", "android");
			jsonObject.put("version", "1");
		} catch (Exception e) {
		}

		pro.getData(Request.Method.POST, mActivity.getMessageUrl(), jsonObject, callback);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onDismiss(AbsListView absListView, int[] positions) {
	}

	@Override
	protected void setTitle(TextView tvTitle) {
		if (tvTitle != null)
			tvTitle.setText(mActivity.getString(R.string.home_tab_message));
	}

	@Override
	protected void setBack(TextView tvBack) {
		// Hides the back button only while the bottom bar is shown.
		if (tvBack != null && showBottom)
			tvBack.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears the flag in memory and saves the id as read so the flag stays off after the next
		// load.
		listData.get(position).setShow(false);
		Utils.setReadMsgs(listData.get(position).getId(), getActivity());
		adapter.notifyDataSetChanged();
		// Clears the activity badge only if no flagged item is left.
		boolean badgeGone = true;
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).isShow()) {
				badgeGone = false;
				break;
			}
		}
		if (badgeGone) {
			mActivity.msgBadgeShowOrGone(0);
		}

		WebViewFragment wf = new WebViewFragment();
		wf.setData(listData.get(position).getTitle(), listData.get(position)
				.getMessage(), true, WEBVIEW_TYPE, "", "");

		mActivity.changeFragment(wf);
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh sends the same request again.
		getData();
	}

	public void setShowBottom(boolean show) {
		showBottom = show;
	}

}
