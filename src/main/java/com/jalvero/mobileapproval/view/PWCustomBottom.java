/*
 * Shows a full-screen popup from the bottom of a parent view. It is built from pw_specifications
 * on the first showPopAwindow call and reused afterwards. The confirm button notifies an OnSuccess
 * listener and closes the window, while the close icon only closes it. The window settings are
 * reapplied on every show.
 */
package com.jalvero.mobileapproval.view;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.http.BaseHttpClientRequest;
import com.jalvero.mobileapproval.utils.GTConstants;
import android.view.View.OnClickListener;

public class PWCustomBottom extends LinearLayout implements OnClickListener,
		GTConstants {
	private MainActivity mActivity;
	private PopupWindow window;
	private View parent;
	private OnSuccess oSuccess;

	private BaseHttpClientRequest httpClientRequest;
	private Button btn_ok;
	private TextView tv_title;
	private TextView tv_content;
	private View view_top;
	private ImageView img_left, img_close;

	public PWCustomBottom(MainActivity context, View parent) {
		super(context);
		this.mActivity = context;
		this.parent = parent;
		httpClientRequest = BaseHttpClientRequest.getInstance(mActivity);
	}

	@Override
	public void onClick(View v) {
		// The root view and view_top also send taps here but match neither branch, so they are
		// ignored.
		if (v == btn_ok) {
			if (oSuccess != null) {
				// The listener always receives an empty string, because no text is read from the
				// popup.
				oSuccess.onClick("");
			}
			// Closes on confirm even when no listener is set.
			window.dismiss();
		} else if (v == img_close) {
			window.dismiss();
		}
	}

	public void showPopAwindow() {
		if (window == null) {
			final View v = View.inflate(mActivity, R.layout.pw_specifications,
					null);
			v.setOnClickListener(this);
			btn_ok = (Button) v.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(this);

			tv_title = (TextView) v.findViewById(R.id.tv_title);
			tv_content = (TextView) v.findViewById(R.id.tv_content);
			img_left = (ImageView) v.findViewById(R.id.img_left);
			img_close = (ImageView) v.findViewById(R.id.img_close);

			view_top = v.findViewById(R.id.view_top);
			view_top.setOnClickListener(this);
			img_close.setOnClickListener(this);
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
		// 设置软键盘的模式：SOFT_INPUT_ADJUST_RESIZE 这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 在底部显示
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Replaces any earlier listener; with null, confirm only closes the window.
	 */
	public void setSuccessClick(OnSuccess os) {
		this.oSuccess = os;
	}

	public interface OnSuccess {
		public void onClick(String content);
	}

	/**
	 * Does nothing before the first show, because the window does not exist yet.
	 */
	public void setDismiss() {
		if (window != null) {
			window.dismiss();
		}
	}
}
