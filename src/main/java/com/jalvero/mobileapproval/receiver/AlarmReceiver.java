/*
 * Shows a notification with the bus name from the broadcast, but only when the broadcast's action
 * is the package name; AlarmService schedules these broadcasts for each bus start time.
 */
package com.jalvero.mobileapproval.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsNotifiction;

public class AlarmReceiver extends BroadcastReceiver implements GTConstants {

    @Override
    public void onReceive(Context context, Intent intent) {
        UtilsLog.d5("==广播===" + intent.getAction());
        // Other actions are ignored, and getAction must not be null here, since equals is called
        // on it.
        if (intent.getAction().equals(GTConstants.PACKAGE_NAME)) {
            String busName = intent.getStringExtra(BUSNAME);
            UtilsNotifiction.notify(context, context.getResources()
                    .getString(R.string.bus_notify), busName, true, false);
        }
    }
}
