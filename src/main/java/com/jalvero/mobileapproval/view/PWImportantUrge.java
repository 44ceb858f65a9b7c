/*
 * Shows a bottom popup that offers two choices and a cancel. Picking a choice sends a one-letter
 * code to an OnSuccess listener and closes the window, while cancel only closes it. The layout and
 * window are built on the first show and reused afterwards.
 */
package com.jalvero.mobileapproval.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.utils.GTConstants;
import android.view.View.OnClickListener;

public class PWImportantUrge extends LinearLayout implements OnClickListener,
		GTConstants {
	private Context mActivity;
	private PopupWindow window;
	private View parent;
	private OnSuccess oSuccess;

	private View view_top;
	private RelativeLayout.LayoutParams rl;
	private TextView  tv_cancle;

	public PWImportantUrge(Activity context, View parent) {
		super(context);
		this.mActivity = context;
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id, because the two choice views are not kept in fields.
		int id = v.getId();
		if (id == R.id.tv_all) {
			// tv_all reports "A". With no listener set, the choice does nothing and the popup
			// stays open.
			if (oSuccess != null) {
				oSuccess.onClick("A");
				setDismiss();
			}
		} else if (id == R.id.tv_oper) {
			if (oSuccess != null) {
				// tv_oper reports "O", under the same listener rule.
				oSuccess.onClick("O");
				setDismiss();
			}
		} else if (id == R.id.tv_cancle) {
			setDismiss();
		}
	}

	public void showPopAwindow() {
		if (window == null) {
			final View v = View.inflate(mActivity, R.layout.pw_important_urge,
					null);
			// Taps on the root view and view_top also reach onClick.
			v.setOnClickListener(this);
			view_top = v.findViewById(R.id.view_top);
			v.findViewById(R.id.tv_all).setOnClickListener(this);
			v.findViewById(R.id.tv_oper).setOnClickListener(this);
			tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
			tv_cancle.setOnClickListener(this);
			view_top.setOnClickListener(this);
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		// 设置弹出动画
		window.setAnimationStyle(R.style.popwin_anim_style);
		// 设置可以获取焦点
		window.setFocusable(true);
		// 设置弹窗外可点击
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.prompt_popupwindow_bg));
		// 设置软键盘的模式：SOFT_INPUT_ADJUST_RESIZE 这个属性表示  Activity  的主窗口总是会被调整大小，从而保证软键盘显示空间
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 在底部显示
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setSuccessClick(OnSuccess os) {
		this.oSuccess = os;
	}

	public interface OnSuccess {
		public void onClick(String type);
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
