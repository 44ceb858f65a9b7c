/*
 * A rounded dialog with one name field that passes the entered group name, along with the add flag
 * and group id given to the constructor, to an OnSuccess listener. The constructor builds and
 * wires the view, and onCreate sets it as content. If no listener was set, OK still closes the
 * dialog but reports nothing.
 */
package com.jalvero.mobileapproval.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;

public class DialogAddPhoneGroup extends AlertDialog {
	private Context c;
	private OnSuccess oSuccess;
	private AlertDialog dialog;
	View mView;
	private TextView tv_ok, tv_cancle;
	private EditText et_name;
	private TextView tv_content;
	private View parent;

	public void setSuccessClick(OnSuccess os) {
		this.oSuccess = os;
	}

	public DialogAddPhoneGroup(Context context, boolean add, String groupId) {
		super(context, R.style.dialog_round);
		c = context;
		mView = View.inflate(c, R.layout.pw_add_phone_group, null);
		tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name keeps the dialog open and reports nothing.
				if (TextUtils.isEmpty(et_name.getText().toString())) {
					return;
				}
				// This dialog always reports type 0.
				if (oSuccess != null)
					oSuccess.onClick(0, et_name.getText().toString(), add,
							groupId);
				dismiss();
			}
		});
		tv_cancle = (TextView) mView.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dismiss();// 按钮事件没有消失方法 必须点击时消失

			}
		});

		et_name = (EditText) mView.findViewById(R.id.et_name);
		// Edit mode changes only the hint text.
		if (!add)
			et_name.setHint(context.getString(R.string.phone_group_name_edit));

		et_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showKeyboard();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView);
		dialog = this;
	}

	public void showKeyboard() {
		if (et_name != null) {
			// 设置EditText获得焦点
			et_name.setFocusable(true);
			// The field has to hold focus before showSoftInput, which opens the keyboard for that
			// view.
			et_name.setFocusableInTouchMode(true);
			et_name.requestFocus();
			// 获得输入法
			InputMethodManager inputManager = (InputMethodManager) et_name
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_name, 0);
		}
	}

	public interface OnSuccess {
		public void onClick(int type, String groupName, boolean add,
				String id);
	}
}
