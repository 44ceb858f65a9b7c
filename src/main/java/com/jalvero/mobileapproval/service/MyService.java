/*
 * Declares a background service that does not support binding. Because onBind returns null,
 * clients can only start it and cannot bind to it.
 */
package com.jalvero.mobileapproval.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务，由SettingFragment.initService带push_backstage启动
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
