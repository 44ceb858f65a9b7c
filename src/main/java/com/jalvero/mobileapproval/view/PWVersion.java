/*
 * Shows a full-screen popup whose content panel is drawn semi-transparent. The popup is built on
 * first use, reused after that, and closed by a tap on its root layout.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;

public class PWVersion extends LinearLayout implements View.OnClickListener {

    private View parent;
    private PopupWindow window;
    private LinearLayout pw_hp_ll;
    private Context context;
    private OnSuccess oSuccess;
    private TextView tv_prompt;
    private LinearLayout ll_content;
    private String token = null;
    private MainActivity mActivity;


    public PWVersion(Context context, View parent) {
        super(context);
        this.context = context;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Only the root layout closes the window, because it is the only view registered with this
        // listener.
        if (v == pw_hp_ll) {
            window.dismiss();
        }
    }

    public void showPopAwindow() {
        if (window == null) {
            View v = View.inflate(context, R.layout.pw_version, null);
            initView(v);
            window = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        window.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent));
        // The window fills the screen, so closing relies on the background
        // click listener.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.update();
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setSuccessClick(OnSuccess os) {
        this.oSuccess = os;
    }

    public interface OnSuccess {
        void onClick(int add);
    }

    private void initView(View v) {
        ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
        // mutate() gives this view its own copy of the drawable, so setting alpha 150 of 255 does
        // not fade other views that share the same resource.
        ll_content.getBackground().mutate().setAlpha(150);// 透明度 alpha
        pw_hp_ll = (LinearLayout) v.findViewById(R.id.pw_hp_ll);
        pw_hp_ll.setOnClickListener(this);
    }

}
