/*
 * Shows an update prompt dialog with an optional title, a message, OK and cancel buttons, and a
 * progress bar with a kilobyte counter. The constructor inflates the layout and looks up every
 * child view right away, so callers can use the setters before show(). onCreate then installs that
 * view and applies the stored cancelable flag. During a download, callers feed values through
 * setProgress, and setButtonGone swaps the button row for the progress row.
 */
package com.jalvero.mobileapproval.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;

public class DialogUpdate extends AlertDialog {
    private Context context;
    private ProgressView progressView;
    private LinearLayout rl_content;
    private TextView tv_title;
    private TextView tv_message;
    private Button btn_ok;
    private Button btn_cancle;
    /**
     * Kept so onCreate can reapply the caller's choice once the dialog is created.
     */
    private boolean cancelable = true;
    private View mView;
    private TextView tvProcess;

    public DialogUpdate(Context context, String title, String message, String btnOk, String btnCancle) {
        super(context, R.style.dialog_round);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.dialog_update, null);
        progressView = mView.findViewById(R.id.progressView);
        rl_content = mView.findViewById(R.id.rl_content);
        tv_title = mView.findViewById(R.id.tv_title);
        tv_message = mView.findViewById(R.id.tv_message);
        btn_ok = mView.findViewById(R.id.btn_ok);
        btn_cancle = mView.findViewById(R.id.btn_cancle);
        tvProcess = mView.findViewById(R.id.tv_process);

        // An empty or null title hides the title view instead of showing blank space.
        if (!TextUtils.isEmpty(title))
            tv_title.setText(title);
        else
            tv_title.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message))
            setMessage(message);
        if (!TextUtils.isEmpty(btnCancle)) {
            btn_cancle.setText(btnCancle);
        }
        if (!TextUtils.isEmpty(btnOk)) {
            btn_ok.setText(btnOk);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UtilsLog.d("rl_content===" + rl_content.getWidth() + "===" + mView.getWidth());
        // Runs on every focus change, after layout has measured rl_content, so the bar is sized to
        // the content width minus 50dp converted to pixels.
        progressView.setProgressWidth(rl_content.getWidth() - UtilsDensity.dip2px(context, 50.0F));
    }

    public void setOKClick(View.OnClickListener listener) {
        btn_ok.setOnClickListener(listener);
    }

    public void setCancelClick(View.OnClickListener listener) {
        btn_cancle.setOnClickListener(listener);
    }

    /**
     * Besides calling setCancelable now, stores the flag so onCreate applies the same value.
     */
    public void setCanclable(boolean cancelable) {
        this.cancelable = cancelable;
        setCancelable(cancelable);
    }

    public void setProgress(float value, int duration) {
        // The bar becomes visible only once value exceeds 1; a value of 0.5, for example, leaves
        // its visibility unchanged.
        if (value > 1) {
            progressView.setVisibility(View.VISIBLE);
        }
        progressView.setProgressValue(value, 5);

    }

    public void setProgress(float value, int duration, int sofarBytes, int totalBytes) {
        if (value > 1) {
            progressView.setVisibility(View.VISIBLE);
        }
        progressView.setProgressValue(value, 5);
        // Integer division by 1000 truncates, so 2500 and 1000000 bytes show as "2KB  /  1000KB".
        tvProcess.setText((sofarBytes / 1000) + "KB  /  " + (totalBytes / 1000) + "KB");
    }

    public void setMessage(String message) {
        // Each "|" becomes a line break, so "a|b" shows on two lines; a null message would throw
        // here, which the constructor avoids by checking for empty first.
        if (message.contains("|")) {
            message = message.replace("|", "\n");
            tv_message.setText(message);
        } else {
            tv_message.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(cancelable);

    }

    /**
     * Shows the ll_process row and hides the ll_bottom row in its place.
     */
    public void setButtonGone() {
        mView.findViewById(R.id.ll_process).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
    }

    public void setCancleBtnGono() {
        btn_cancle.setVisibility(View.GONE);
    }
}
