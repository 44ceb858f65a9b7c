/*
 * Shows a full-screen popup at the bottom of a parent view where the user picks a bus type and a
 * start and end date, then reports them to an OnSuccess listener on confirm. showPopAwindow builds
 * the layout, the PopupWindow and a single DatePickerDialog on its first call. Later calls reuse
 * them and only reset the type. onClick routes each tap by comparing the view with the button
 * fields. The two date buttons share the one dialog: each sets isStart before opening it, and the
 * dialog callback reads isStart to decide which button gets the picked date.
 */
package com.jalvero.mobileapproval.view;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.http.BaseHttpClientRequest;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsDate;
import android.view.View.OnClickListener;

public class PWBusFilter extends LinearLayout implements OnClickListener,
		GTConstants {
	private MainActivity mActivity;
	private PopupWindow window;
	private View parent;
	private OnSuccess oSuccess;

	private BaseHttpClientRequest httpClientRequest;
	private Button btn_ok, btn_cancle, btn_all, btn_city_inside,
			btn_city_inter, btn_time_start, btn_time_end;
	private View view_top;
	/**
	 * Type code sent to the listener: 0 for btn_all, 2 for btn_city_inside and 1 for
	 * btn_city_inter.
	 */
	private int busType = 0;
	private Drawable drawableNormal;
	private Drawable drawablePress;

	public PWBusFilter(MainActivity context, View parent) {
		super(context);
		this.mActivity = context;
		this.parent = parent;
		httpClientRequest = BaseHttpClientRequest.getInstance(mActivity);
		drawableNormal = mActivity.getResources().getDrawable(
				R.drawable.btn_bus_filter);
		drawablePress = mActivity.getResources().getDrawable(
				R.drawable.btn_bus_filter_press);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_ok) {
			if (oSuccess != null) {
				// Both dates are the button texts as shown. Each is either today's yyyy-MM-dd
				// default or the zero-padded text that the picker built.
				oSuccess.onClick(busType, btn_time_start.getText().toString(),
						btn_time_end.getText().toString());
			}
			// The window closes on confirm whether or not a listener is set.
			window.dismiss();
		} else if (v == btn_cancle) {
			window.dismiss();
		} else if (v == btn_all) {
			busType = 0;
			initializationBg(v);
		} else if (v == btn_city_inside) {
			busType = 2;
			initializationBg(v);
		} else if (v == btn_city_inter) {
			busType = 1;
			initializationBg(v);
		} else if (v == btn_time_end) {
			// isStart must be set before the dialog opens, because onDateSet reads it only when
			// the user confirms a date.
			isStart = false;
			datePickerDialog.show();
		} else if (v == btn_time_start) {
			isStart = true;
			datePickerDialog.show();
		}
	}

	/**
	 * Resets all three type buttons to the normal drawable and then marks the tapped one, so only
	 * the current choice looks pressed.
	 */
	private void initializationBg(View v) {
		btn_all.setBackground(drawableNormal);
		btn_city_inter.setBackground(drawableNormal);
		btn_city_inside.setBackground(drawableNormal);
		v.setBackground(drawablePress);
	}

	/**
	 * True sends the next picked date to btn_time_start, and false sends it to btn_time_end.
	 */
	private boolean isStart = true;
	private DatePickerDialog datePickerDialog;

	public void showPopAwindow() {
		if (window == null) {
			final View v = View.inflate(mActivity, R.layout.pw_bus_filter, null);
			// Taps on the root view and on view_top reach onClick but match no branch, so they do
			// nothing.
			v.setOnClickListener(this);
			btn_ok = (Button) v.findViewById(R.id.btn_ok);
			btn_cancle = (Button) v.findViewById(R.id.btn_cancle);
			btn_all = (Button) v.findViewById(R.id.btn_all);
			btn_city_inside = (Button) v.findViewById(R.id.btn_city_inside);
			btn_city_inter = (Button) v.findViewById(R.id.btn_city_inter);

			btn_time_end = (Button) v.findViewById(R.id.btn_time_end);
			btn_time_start = (Button) v.findViewById(R.id.btn_time_start);
			// Formats the current time as yyyy-MM-dd and puts it on both buttons, so an untouched
			// filter reports equal start and end dates.
			String mDate = UtilsDate.ConverLongToDate(""+UtilsDate.getCurrentTime(),
					"yyyy-MM-dd");
			btn_time_end.setText(mDate);
			btn_time_start.setText(mDate);

			btn_ok.setOnClickListener(this);
			btn_cancle.setOnClickListener(this);
			btn_all.setOnClickListener(this);
			btn_city_inside.setOnClickListener(this);
			btn_city_inter.setOnClickListener(this);
			
			btn_time_start.setOnClickListener(this);
			btn_time_end.setOnClickListener(this);

			view_top = v.findViewById(R.id.view_top);
			view_top.setOnClickListener(this);
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			datePickerDialog = new DatePickerDialog(mActivity,
					DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
					new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							
							// monthOfYear is zero-based, so 8 becomes 9 and is padded to "09". A
							// dayOfMonth of 12 stays "12".
							String checkDate = year + "-"
									+ (monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-"
									+ (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);
							if (isStart) {
								btn_time_start.setText(checkDate);
								
							} else {
								btn_time_end.setText(checkDate);
							}
						}
					}, UtilsDate.getYear(), UtilsDate.getMonth(),
					UtilsDate.getDay());
		}
		// The type and its highlight go back to "all" on every show.
		busType = 0;
		initializationBg(btn_all);
		// 设置弹出动画
		window.setAnimationStyle(R.style.popwin_anim_style_top);
		// 设置可以获取焦点
		window.setFocusable(true);
		// 设置弹窗外可点击
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		// 设置软键盘的模式：SOFT_INPUT_ADJUST_RESIZE 这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 在底部显示
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * A null or unset listener is allowed, and confirm then only closes the window.
	 */
	public void setSuccessClick(OnSuccess os) {
		this.oSuccess = os;
	}

	public interface OnSuccess {
		public void onClick(int busType, String startTime, String endTime);
	}

	/**
	 * Does nothing before the first show, because the window is only created there.
	 */
	public void setDismiss() {
		if (window != null) {
			window.dismiss();
		}
	}
}
