/*
 * Shows a full-screen popup with a text field and OK and cancel buttons, and reports the choice to
 * a listener. showPopAwindow builds the popup on first use and reuses it after that. onClick
 * reports 0 with the typed text for OK, or 1 with an empty string for cancel, and then dismisses.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;

public class PWAddPhoneGroup extends LinearLayout implements View.OnClickListener {
	private PopupWindow window;

	private Context c;
	private TextView tv_cancle;
	private TextView tv_ok;
	private TextView tv_content;
	private EditText et_name;
	private View parent;

	/**
	 * parent is the view the popup is centred on when it is shown.
	 */
	public PWAddPhoneGroup(Context context, View parent) {
		super(context);
		c = context;
		this.parent = parent;
	}

	public interface OnSuccess {
		public void onClick(int type, String content);
	}

	private OnSuccess oSuccess;

	/**
	 * 点击按钮
	 */
	public void onClick(View v) {
		// Works only after showPopAwindow has run, since the buttons and window are created there.
		if (v == tv_ok) {
			if (oSuccess != null) {
				oSuccess.onClick(0, et_name.getText().toString());
			}
			window.dismiss();
		} else if (v == tv_cancle) {
			if (oSuccess != null) {
				oSuccess.onClick(1, "");
			}
			window.dismiss();
		} else if (v == et_name) {

		}
	}

	/** 展示添加分组的弹出框 */
	@SuppressWarnings("deprecation")
	public void showPopAwindow() {
		// The popup is inflated once; later calls reuse the same views, including any text already
		// typed.
		if (window == null) {
			View v = View.inflate(c, R.layout.pw_add_phone_group, null);
			tv_ok = (TextView) v.findViewById(R.id.tv_ok);
			tv_ok.setOnClickListener(this);
			tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
			tv_cancle.setOnClickListener(this);
			tv_content = (TextView) v.findViewById(R.id.tv_content);
			et_name = (EditText) v.findViewById(R.id.et_name);
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 高设置全屏
		}
		window.setAnimationStyle(R.style.popwin_anim_style_middle);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Being focusable lets the EditText take keyboard input, and the resize mode shrinks the
		// window when the keyboard opens.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();
		window.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void setSuccessClick(OnSuccess os) {
		this.oSuccess = os;
	}

}
