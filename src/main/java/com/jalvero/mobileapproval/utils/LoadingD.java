/*
 * Keeps at most one app-wide loading dialog in a static field. showDialog dismisses any previous
 * dialog before creating a new one for the given context, and hideDialog dismisses the current
 * dialog and clears the field.
 */
package com.jalvero.mobileapproval.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载对话框
 */
public class LoadingD {

    /**
     * Because the field is static, it keeps the context from the last showDialog call until
     * hideDialog sets it to null.
     */
    private static ProgressDialog dialog;

    /**
     * 显示加载框，已有的先关闭
     */
    public static void showDialog(Context context) {
        hideDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        // Neither the back key nor a tap outside closes the dialog, so hideDialog has to be called
        // on every path, including errors.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 关闭加载框，没有显示时不做处理
     */
    public static void hideDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 所在的Activity已销毁
            }
            dialog = null;
        }
    }
}
