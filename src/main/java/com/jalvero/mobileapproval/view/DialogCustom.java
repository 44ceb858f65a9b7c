/*
 * A rounded message dialog with an optional title, a message in which "|" marks line breaks, and
 * OK and cancel buttons that are relabeled only when non-empty text is given. Unlike a plain
 * cancel action, its default cancel button respects the cancelable flag, so after
 * setCanclable(false) the cancel button, back and outside taps all leave it open. OK does nothing
 * until setOKClick is called.
 */
package com.jalvero.mobileapproval.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;

/**
 * 自定义界面对话框
 */
public class DialogCustom extends AlertDialog {

    private TextView tv_title, tv_message;
    private Button btn_ok, btn_cancle;
    private View mView;
    /**
     * Default true; onCreate applies it on first show, and the cancel button reads it on each tap.
     */
    private boolean cancelable = true;
    private Context c;

    public DialogCustom(Context context, String title, String msg,
                        String ok, String cancle) {
        super(context, R.style.dialog_round);
        c = context;
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_custom, null);

        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        tv_message = (TextView) mView.findViewById(R.id.tv_message);
        btn_ok = (Button) mView.findViewById(R.id.btn_ok);
        btn_cancle = (Button) mView.findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flag is read at click time, so a later setCanclable call takes effect
                // without rebuilding the dialog.
                if (cancelable)
                    cancel();
            }
        });
        // An empty title hides the title view.
        if (!TextUtils.isEmpty(title))
            tv_title.setText(title);
        else
            tv_title.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg))
            setMessage(msg);
        if (!TextUtils.isEmpty(cancle))
            btn_cancle.setText(cancle);
        if (!TextUtils.isEmpty(ok))
            btn_ok.setText(ok);
    }

    public void setOKClick(View.OnClickListener listener) {
        btn_ok.setOnClickListener(listener);
    }

    /**
     * Replacing this listener drops the cancelable check done by the default one.
     */
    public void setCancelClick(View.OnClickListener listener) {
        btn_cancle.setOnClickListener(listener);
    }

    /**
     * Updates the field read by the cancel button and by onCreate, and applies the value to the
     * dialog at once.
     */
    public void setCanclable(boolean b) {
        cancelable = b;
        setCancelable(cancelable);
    }

    /**
     * Expects a color resource id; only the cancel button is recolored.
     */
    public void setBtnColor(int color) {
        btn_cancle.setTextColor(c.getResources().getColor(color));
    }

    /**
     * Each "|" becomes a newline, e.g. "a|b|c" gives three lines.
     */
    public void setMessage(String msg) {
        if (msg.contains("|")) {
            String s = msg.replace("|", "\n");
            tv_message.setText(s);
        } else
            tv_message.setText(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(cancelable);
    }

}
