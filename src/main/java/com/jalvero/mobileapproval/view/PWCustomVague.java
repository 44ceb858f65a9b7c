/*
 * Shows a centered popup with a task name as its title and the task description as a scrollable
 * body, both read from the ImportantModel.ListBean given to the constructor. The layout and window
 * are created on the first show and reused. Every show reads the texts again from the same bean.
 * The close button dismisses the window through its own anonymous listener.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.model.ImportantModel;
import android.view.View.OnClickListener;

/**
 * 提示信息弹窗
 */
public class PWCustomVague extends LinearLayout implements OnClickListener {

	/** 上下文 */
	private Context c;
	/** 弹窗 */
	private PopupWindow window;
	/** 界面的载体 */
	private View parent;
	/** 点的是左边还是右边 */
	private OnSuccess oSuccess;
	/** 关闭 */
	private ImageButton ImpCancel;
	/** 重要提示内容 */
	private TextView ImpContent;
	private TextView ImpTitle;
	/** 资源 */
	private ImportantModel.ListBean model;

	/**
	 * The bean stays fixed for the life of this popup, so showing a different task needs a new
	 * instance.
	 */
	public PWCustomVague(Context context, View parent, ImportantModel.ListBean lb) {
		super(context);
		this.c = context;
		this.parent = parent;
		this.model = lb;
	}

	@Override
	public void onClick(View v) {
	}

	public void showPopAwindow() {
		if (window == null) {
			final View v = View.inflate(c, R.layout.full_popupwindows, null);
			ImpCancel = (ImageButton) v.findViewById(R.id.ImpCancel);
			ImpContent = (TextView) v.findViewById(R.id.ImpContent);
			ImpTitle = (TextView) v.findViewById(R.id.ImpTitle);
			// Lets a description longer than the text view scroll inside it.
			ImpContent.setMovementMethod(ScrollingMovementMethod.getInstance());
			ImpCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		// The texts are set again on every show, so changes made to the bean in the meantime
		// appear.
		ImpTitle.setText(model.getTaskName());
		ImpContent.setText(model.getTaskDesc());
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
