/*
 * Sets up the process once in onCreate. It exposes itself through getSelf, initialises
 * FileDownloader and registers with the cloud push service.
 */
package com.jalvero.mobileapproval.application;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.liulishuo.filedownloader.FileDownloader;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getSelf returns null before that point.
     */
    private static MyApplication self;

    public static MyApplication getSelf() {
        return self;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        FileDownloader.setup(this);
        initCloudChannel();
    }

    /**
     * 注册阿里云推送，成功后保存设备标识(altoken)并广播xg_register_success
     */
    private void initCloudChannel() {
        PushServiceFactory.init(this);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The device id is saved before the broadcast, so receivers of xg_register_success
                // can already read it from preferences.
                new UtilsSP(MyApplication.this).setStringData(GTConstants.AL_TOKEN, pushService.getDeviceId());
                sendBroadcast(new Intent("xg_register_success"));
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failure is only logged: no token is saved, no broadcast is sent, and nothing
                // retries.
                UtilsLog.e("MyApplication", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
