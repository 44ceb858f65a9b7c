/*
 * Static helpers that show a Toast with the given text, either for the short duration or for a
 * duration the caller chooses.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastCustom {

    /**
     * 短时提示
     */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 指定时长的提示
     */
    public static void toastShow(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
