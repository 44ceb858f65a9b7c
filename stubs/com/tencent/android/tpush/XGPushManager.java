// Stand-in for Tencent XG push (not served): the app only reports its activity's start and stop and unregisters;
// no push service runs here, so no notification is ever clicked.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

    /** The push notification that opened the activity, or null when it was opened otherwise (always, here). */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }

    public static void unregisterPush(Context context) {
    }
}
