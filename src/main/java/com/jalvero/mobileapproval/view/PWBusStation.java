/*
 * Shows a list of BusReservationModel entries in a popup at the bottom of a parent view, and hands
 * the tapped entry to an OnSuccess listener before closing. Each showPopAwindow call first removes
 * every entry whose text contains "请选择", working on the passed list itself. The first call
 * inflates the layout, creates the adapter and window, and sizes the list. Later calls reuse all
 * of these and only point the adapter at the new list and refresh it.
 */
package com.jalvero.mobileapproval.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.model.BusReservationModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsDensity;

import java.util.ArrayList;
import java.util.List;
import android.view.View.OnClickListener;

public class PWBusStation extends LinearLayout implements OnClickListener,
		GTConstants {
	private MainActivity mActivity;
	private PopupWindow window;
	private View parent;
	private OnSuccess oSuccess;

	private ListView listview;
	private TextView tv_cancle;
	private View view_top;
	private MyAdapter adapter;
	/**
	 * Layout params of the list view, cast to RelativeLayout params, so the list must sit directly
	 * inside a RelativeLayout in pw_bus_station.
	 */
	private RelativeLayout.LayoutParams rl;

	public PWBusStation(MainActivity context, View parent) {
		super(context);
		this.mActivity = context;
		this.parent = parent;

	}

	@Override
	public void onClick(View v) {
		// Only the cancel text closes the popup here; taps on the root view or view_top reach this
		// method and are ignored.
		if (v == tv_cancle) {
			setDismiss();
		}
	}

	public void showPopAwindow(final List<BusReservationModel> listB) {
		// A null list shows nothing and leaves any open window as it is.
		if (listB == null) {
			return;
		}
		for (int i = 0; i < listB.size(); i++) {
			if (listB.get(i).getText().contains("请选择")) {
				// After a removal the next entry shifts into slot i, so i is stepped back to check
				// it. With matches at 0 and 1, index 0 is removed and i goes to -1. The loop then
				// makes i 0 again, and the former entry 1 is checked in that slot.
				listB.remove(i--);
			}
		}

		if (window == null) {
			final View v = View.inflate(mActivity, R.layout.pw_bus_station,
					null);
			v.setOnClickListener(this);

			listview = (ListView) v.findViewById(R.id.listview);
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Without a listener, a tap neither reports the entry nor closes the popup.
					if (oSuccess != null) {
						oSuccess.onClick(listB.get(position));
						setDismiss();
					}
				}
			});
			if (adapter == null) {
				adapter = new MyAdapter(listB);
			}
			listview.setAdapter(adapter);
			view_top = v.findViewById(R.id.view_top);
			tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
			tv_cancle.setOnClickListener(this);
			view_top.setOnClickListener(this);
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rl = (RelativeLayout.LayoutParams) listview.getLayoutParams();
			rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// 列表高度随条目数增长，最高 300dp
			int max_height=listB.size()*40>300? 300:listB.size()*40+30;
			// 5 entries give 5*40+30 = 230dp, while 10 entries give 400, which is over 300, so the
			// height is capped at 300dp. The dp value is converted to pixels for the list height.
			rl.height = UtilsDensity.dip2px(mActivity, max_height);
			listview.setLayoutParams(rl);
		}
		if (adapter != null) {
			// The adapter keeps the caller's list by reference rather than a copy, so later
			// changes to that list show up after the next refresh.
			adapter.setListData(listB);
		}
		adapter.notifyDataSetChanged();

		// 设置弹出动画
		window.setAnimationStyle(R.style.popwin_anim_style);
		// 设置可以获取焦点
		window.setFocusable(true);
		// 设置弹窗外可点击
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.prompt_popupwindow_bg));
		// 设置软键盘的模式：SOFT_INPUT_ADJUST_RESIZE 这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 在底部显示
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private class MyAdapter extends BaseAdapter {

		List<BusReservationModel> listBus = new ArrayList<BusReservationModel>();

		public void setListData(List<BusReservationModel> listB) {
			this.listBus = listB;
		}

		public MyAdapter(List<BusReservationModel> listB) {
			this.listBus = listB;
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return listBus == null ? 0 : listBus.size();
		}

		@Override
		public Object getItem(int position) {
			return listBus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// New rows cache their title view in a ViewHolder stored as the tag, so recycled rows
			// skip the lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(mActivity, R.layout.item_bus_station, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Concatenating with "" turns a null text into the string "null" instead of failing.
			holder.tv_title.setText("" + listBus.get(position).getText());

			return convertView;
		}
	}

	private class ViewHolder {
		TextView tv_title;
	}

	public void setSuccessClick(OnSuccess os) {
		this.oSuccess = os;
	}

	public interface OnSuccess {
		public void onClick(BusReservationModel item);
	}

	public void setDismiss() {
		if (window != null) {
			window.dismiss();
		}
	}
}
