package com.jalvero.mobileapproval.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.jalvero.mobileapproval.receiver.AlarmReceiver;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsDate;
import com.jalvero.mobileapproval.utils.UtilsLog;

import java.util.Calendar;
import java.util.Date;

public class AlarmService extends Service implements GTConstants {

    private AlarmManager mAlarmManager;
    private Calendar mCalendar;

    public AlarmService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Each start schedules one RTC_WAKEUP alarm at the BUSSTARTDATE extra. ConverStringToDate
     * returns the current time if that string fails to parse.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        String strDate = intent.getStringExtra(BUSSTARTDATE);
        Date date = UtilsDate.ConverStringToDate(strDate);
        mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);

        String busName = intent.getStringExtra(BUSNAME);
        Intent i = new Intent(AlarmService.this, AlarmReceiver.class);
        i.setAction(PACKAGE_NAME);
        i.putExtra(BUSNAME, busName);
        // Each bus and time has its own request code, so an alarm for another bus is kept; the same
        // bus and time reuses its PendingIntent with the new extras, and its alarm is replaced.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (strDate + busName).hashCode(), i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 23 the alarm also fires in Doze, from API 19 it is exact, and below 19 the
        // plain set() is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UtilsLog.d5("service1");
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mCalendar
                    .getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            UtilsLog.d5("service2");
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(),
                    pendingIntent);
        } else {
            UtilsLog.d5("service3");
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntent);
        }
        // The alarm outlives the service, so a killed service is not started again without an intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilsLog.d5("onDestroy: 服务被杀死");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
