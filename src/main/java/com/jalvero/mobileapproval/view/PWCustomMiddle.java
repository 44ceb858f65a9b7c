/*
 * Shows a centered two-button dialog with a title and a body. setContent and setBtnText only store
 * strings, and showPopAwindow copies them into the views on every call, so text changes appear on
 * the next show. The layout and window are built on the first show and reused after that.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import android.view.View.OnClickListener;

/**
 * 中间弹窗
 */
public class PWCustomMiddle extends LinearLayout implements OnClickListener {

	/** 上下文 */
	private Context c;
	/** 弹窗 */
	private PopupWindow window;
	/** 界面的载体 */
	private View parent;
	/** 点的是左边还是右边 */
	private OnSuccess oSuccess;
	private TextView tv_call, tv_cancle, tv_title, tv_content;
	private String mTitle;
	private String mContent;
	private String mBtnLeft;
	private String mBtnRight;

	public PWCustomMiddle(Context context, View parent) {
		super(context);
		this.c = context;
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		// The window is dismissed before the listener runs. The left button reports 0 and the
		// right button reports 1.
		if (v == tv_call) {
			window.dismiss();
			if (oSuccess != null) {
				oSuccess.onClick(0);
			}
		} else if (v == tv_cancle) {
			window.dismiss();
			if (oSuccess != null) {
				oSuccess.onClick(1);
			}
		}
	}

	/**
	 * Either argument may be null, which keeps whatever text the view already shows.
	 */
	public void setContent(String title, String content) {
		mContent = content;
		mTitle = title;
	}

	/**
	 * The left text goes to tv_call and the right text to tv_cancle on the next show.
	 */
	public void setBtnText(String left, String right) {
		mBtnLeft = left;
		mBtnRight = right;
	}

	public void showPopAwindow() {
		if (window == null) {
			final View v = View.inflate(c, R.layout.pw_custom_rose, null);
			tv_call = (TextView) v.findViewById(R.id.tv_call);
			tv_call.setOnClickListener(this);
			tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
			tv_cancle.setOnClickListener(this);
			tv_title = (TextView) v.findViewById(R.id.tv_title);
			tv_content = (TextView) v.findViewById(R.id.tv_content);
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		// Null fields are skipped, so the layout's own text stays until a setter provides one.
		if (mTitle != null) {
			tv_title.setText(mTitle);
		}
		if (mContent != null) {
			tv_content.setText(mContent);
		}
		if (mBtnLeft != null) {
			tv_call.setText(mBtnLeft);
		}
		if (mBtnRight != null) {
			tv_cancle.setText(mBtnRight);
		}

		// 设置弹窗背景
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_dish_bg));
		// 设置弹出动画
		window.setAnimationStyle(R.style.popwin_anim_style_middle);
		// 设置可以获取焦点
		window.setFocusable(true);
		// 更新popupwindow的状态
		window.update();
		// 在屏幕中间显示popupwindow
		window.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void setSuccessClick(OnSuccess os) {
		this.oSuccess = os;
	}

	public interface OnSuccess {
		public void onClick(int which);
	}

}
