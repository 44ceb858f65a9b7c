/*
 * Posts a status-bar notification built from the given title and text, with auto-cancel, small and
 * large icons, a green light, optional default sound and a tap action. Every call posts under
 * notification id 0, so each new notification replaces the one shown before, and the
 * already-posted builder is returned to the caller.
 */
package com.jalvero.mobileapproval.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;

/**
 * 通知栏消息通知
 */

public class UtilsNotifiction {

    // 参数1：标题  参数2：内容
    public static NotificationCompat.Builder notify(Context mActivity, String title, String contend,
                                                    boolean isSound,boolean isClickJump) {


        NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity,"default");

        Intent intent = new Intent();
        // Only when isClickJump is true does the tap action target MainActivity; otherwise the
        // pending intent wraps the bare Intent created above, which names no component.
        if(isClickJump) {
            intent = new Intent(mActivity, MainActivity.class);
        }

        builder.setAutoCancel(true);    // 设置点击通知时候自动取消
        builder.setSmallIcon(R.drawable.xg);// 设置icon

        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.logo);
        builder.setLargeIcon(bitmap);   // 设置通知大图标
        builder.setLights(Color.GREEN,1000,3000);
        if(isSound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);    // 声音
        }
        // An empty or null title or text is skipped rather than set, so the notification then
        // shows only the parts that were given.
        if(!TextUtils.isEmpty(title)){
            builder.setContentTitle(title);             // 标题
        }
        if(!TextUtils.isEmpty(contend)){
            builder.setContentText(contend);            // 内容
        }
        // 点击跳转activity
        PendingIntent intentPend = PendingIntent.getActivity(mActivity, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(intentPend);

        // 通知栏
        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // 构建通知，显示
        manager.notify(0,builder.build());

        // The returned builder has already been built and posted, so changes made to it show only
        // if the caller builds and notifies again.
        return builder;
    }


}
