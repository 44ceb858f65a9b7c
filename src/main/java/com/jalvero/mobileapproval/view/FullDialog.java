/*
 * Shows one ImportantModel.ListBean entry's task name and scrollable description in a dialog
 * stretched to fill the screen. The views are built and filled in onCreate, so the model passed at
 * construction is read only when the dialog is first created. show() resizes the window after
 * super.show(). The close button cancels the dialog and then tells an optional OnCancelClick
 * listener.
 */
package com.jalvero.mobileapproval.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.model.ImportantModel;

public class FullDialog extends Dialog {

    private ImageButton ImpCancel;
    private TextView ImpContent;
    private TextView ImpTitle;
    private ImportantModel.ListBean model;
    private Context context;
    private OnCancelClick onCancelClick;


    /**
     * The model is only stored here; a null model fails later in onCreate when its task name is
     * read.
     */
    public FullDialog(Context context, ImportantModel.ListBean model) {
        super(context, R.style.dialog);
        this.model = model;
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mContentView = LayoutInflater.from(context).inflate(R.layout.full_popupwindows, null);
        setContentView(mContentView);
        ImpCancel = (ImageButton) mContentView.findViewById(R.id.ImpCancel);
        ImpContent = (TextView) mContentView.findViewById(R.id.ImpContent);
        ImpTitle = (TextView) mContentView.findViewById(R.id.ImpTitle);

        ImpTitle.setText(model.getTaskName());
        ImpContent.setText(model.getTaskDesc());
        // Lets a description longer than the view scroll inside the TextView.
        ImpContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        ImpCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the listener runs, and the null check makes
                // setting a listener optional.
                cancel();
                if (onCancelClick != null) {
                    onCancelClick.cancel();
                }
            }
        });
    }

    public interface OnCancelClick {
        void cancel();
    }

    @Override
    public void show() {
        super.show();
        //宽高设为全屏、居中显示
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; //设置高度
        // Clears the decor view's padding so the content reaches the window edges.
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        //将属性设置给窗体
        this.getWindow().setAttributes(lp);
    }

    public void setOnCancelClick(OnCancelClick onCancelClick) {
        this.onCancelClick = onCancelClick;
    }

}
