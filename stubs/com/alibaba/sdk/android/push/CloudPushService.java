// Stand-in for Alibaba cloud push (not served): no push server is reached. Registering gives this install a
// device id of its own, kept in the app's preferences; switching the push channel always succeeds.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {

    private SharedPreferences prefs;

    public void register(Context context, CommonCallback callback) {
        prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        if (getDeviceId() == null) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        callback.onSuccess(getDeviceId());
    }

    public String getDeviceId() {
        return prefs == null ? null : prefs.getString("device_id", null);
    }

    public void turnOnPushChannel(CommonCallback callback) {
        callback.onSuccess("on");
    }

    public void turnOffPushChannel(CommonCallback callback) {
        callback.onSuccess("off");
    }
}
