/*
 * Shows a bottom popup with the line, planned, input and output quantities of one
 * DashboardProductModel. showPopAwindow inflates the layout and creates the window only on its
 * first call, but fills the four labels again from the given model on every call. The OK button
 * sends an empty string to an OnSuccess listener and closes the window.
 */
package com.jalvero.mobileapproval.view;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.model.DashboardProductModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import android.view.View.OnClickListener;

public class PWDashboardYield extends LinearLayout implements OnClickListener,
		GTConstants {
	private MainActivity mActivity;
	private PopupWindow window;
	private View parent;
	private OnSuccess oSuccess;

	private Button btn_ok;
	private TextView tv_line;
	private TextView tv_plan;
	private TextView tv_input;
	private TextView tv_output;
	private View view_top;

	public PWDashboardYield(MainActivity context, View parent) {
		super(context);
		this.mActivity = context;
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		// Taps on the root view and view_top also reach here but are ignored.
		if (v == btn_ok) {
			if (oSuccess != null) {
				oSuccess.onClick("");
			}
			window.dismiss();
		}
	}

	/**
	 * model must not be null, because each of its getters is called.
	 */
	public void showPopAwindow(DashboardProductModel model) {
		if (window == null) {
			final View v = View.inflate(mActivity, R.layout.pw_dashboardyied,
					null);
			v.setOnClickListener(this);
			btn_ok = (Button) v.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(this);
			tv_line = (TextView) v.findViewById(R.id.tv_line);
			tv_plan = (TextView) v.findViewById(R.id.tv_plan);
			tv_input = (TextView) v.findViewById(R.id.tv_input);
			tv_output = (TextView) v.findViewById(R.id.tv_output);

			view_top = v.findViewById(R.id.view_top);
			view_top.setOnClickListener(this);
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		// Each value is appended to a fixed label, so a null value appears as the text "null".
		tv_line.setText("产线：" + model.getLINE());
		tv_plan.setText("计划：" + model.getQTY());
		tv_input.setText("投入：" + model.getINPUT_QTY());
		tv_output.setText("产出：" + model.getTOTAL());


		// 设置弹出动画
		window.setAnimationStyle(R.style.popwin_anim_style);
		// 设置可以获取焦点
		window.setFocusable(true);
		// 设置弹窗外可点击
		window.setOutsideTouchable(true);
		// The window settings are applied again on every show.
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.prompt_popupwindow_bg));
		// 设置软键盘的模式：SOFT_INPUT_ADJUST_RESIZE 这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 在底部显示
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setSuccessClick(OnSuccess os) {
		this.oSuccess = os;
	}

	public interface OnSuccess {
		public void onClick(String content);
	}

	/**
	 * Does nothing before the first show.
	 */
	public void setDismiss() {
		if (window != null) {
			window.dismiss();
		}
	}
}
