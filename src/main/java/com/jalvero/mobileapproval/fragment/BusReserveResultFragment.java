/*
 * Shows the details of a bus reservation passed in through setData: bus name, departure and
 * arrival times with the travel date removed, the two stations, seat or people info depending on
 * busType, and the preset time window. setData must be called before the view is built, because
 * initData dereferences brm and startDate. On Android N and above, the notify button adds a
 * calendar event at the departure time through CalendarProviderManager and then steps back twice
 * through the host activity. When the view is destroyed, the registered OnBackRefresh listener is
 * notified so that the caller can reload. The private remind method is a separate path that starts
 * AlarmService and posts a notification for a time 15 minutes before departure.
 */
package com.jalvero.mobileapproval.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.model.BusReservationModel;
import com.jalvero.mobileapproval.service.AlarmService;
import com.jalvero.mobileapproval.utils.CalendarProviderManager;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDate;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsNotifiction;
import com.jalvero.mobileapproval.view.ToastCustom;

public class BusReserveResultFragment extends BaseFragment implements View.OnClickListener {
    /**
     * This prefix is joined with the bus name to form the calendar event title.
     */
    public static final String CALENDAR_MSG_TITLE = "\u73ed\u8f66\u53d1\u8f66\u63d0\u9192:";
    private BusReservationModel brm;
    private TextView tv_star_time;
    private TextView tv_bus_title;
    private TextView tv_end_time;
    private TextView tv_reserve;
    private TextView tv_start_station;
    private TextView tv_end_station;
    private TextView tv_people_num;
    private TextView tv_book_num;
    private TextView tv_time_slot;
    private TextView tv_date;
    private int stationWidth;
    private String startDate;
    private Button btn_notify;
    private OnBackRefresh onBackRefresh;
    private LinearLayout ll_time_slot;
    private TextView tv_book_num_prompt;
    /**
     * The default of 2 selects the seat-number display in initData; setData overwrites it.
     */
    private int busType = 2;

    public void setOnRefresh(OnBackRefresh obr) {
        this.onBackRefresh = obr;
    }

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_bus_reserve_result;
    }

    @Override
    protected void initView(View v) {
        // Each station label gets half the screen width minus half of 120dp converted to pixels.
        // For example, with a deviceWidth of 1080 and 120dp becoming 360px, the result is 540 -
        // 180 = 360px.
        stationWidth = (Utils.deviceWidth / 2 -
                (UtilsDensity.dip2px(mActivity, 120) / 2));
        tv_star_time = (TextView) v.findViewById(R.id.tv_star_time);
        tv_bus_title = (TextView) v.findViewById(R.id.tv_bus_title);
        tv_end_time = (TextView) v.findViewById(R.id.tv_end_time);
        tv_reserve = (TextView) v.findViewById(R.id.tv_reserve);
        tv_start_station = (TextView) v.findViewById(R.id.tv_start_station);
        tv_start_station.setWidth(stationWidth);
        tv_end_station = (TextView) v.findViewById(R.id.tv_end_station);
        tv_end_station.setWidth(stationWidth);
        tv_people_num = (TextView) v.findViewById(R.id.tv_people_num);
        tv_book_num = (TextView) v.findViewById(R.id.tv_book_num);
        tv_time_slot = (TextView) v.findViewById(R.id.tv_time_slot);
        tv_date = (TextView) v.findViewById(R.id.tv_date);
        tv_reserve.setVisibility(View.GONE);
        btn_notify = (Button) v.findViewById(R.id.btn_notify);
        ll_time_slot = (LinearLayout) v.findViewById(R.id.ll_time_slot);
        tv_book_num_prompt = (TextView) v.findViewById(R.id.tv_book_num_prompt);
        ll_time_slot.setVisibility(View.GONE);

        // The calendar feature is offered only from Android N; on older versions the button is
        // hidden and the click branch below does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            btn_notify.setVisibility(View.GONE);
        }
        btn_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The departure string is parsed into epoch milliseconds and used as the event
                    // start time.
                    long busStartTime = UtilsDate.ConverStringToDate(brm.getDepartureTime()).getTime();

                    CalendarProviderManager.addCalendarEvent(getActivity(), CALENDAR_MSG_TITLE + brm.getPassengerBus(), brm.getPassengerBus() + ":" + brm.getDepartureTime() + "\u53d1\u8f66", busStartTime, 0);
                }
                // Both back calls and the toast run after the version check, outside it.
                mActivity.backFragment();
                mActivity.backFragment();
                ToastCustom.show(mActivity, "\u65e5\u5386\u63d0\u9192\u8bbe\u7f6e\u6210\u529f");
            }
        });
    }

    @Override
    protected void initData() {
        // Appending "" turns a null field into the text "null" instead of throwing an exception.
        tv_bus_title.setText(brm.getPassengerBus() + "");
        // The date prefix is stripped so that only the time part remains. For example, "yyyy-MM-dd
        // HH:mm" with startDate "yyyy-MM-dd" becomes " HH:mm". A null startDate makes replace
        // throw an exception.
        tv_end_time.setText((brm.getArrivalTime() + "").replace(startDate, ""));
        tv_star_time.setText((brm.getDepartureTime() + "").replace(startDate, ""));
        tv_start_station.setText(brm.getStartSiteName() + "");
        tv_end_station.setText(brm.getEndSiteName() + "");
        // Type 1 shows a fixed prompt, and type 2 shows the seat number. Any other value leaves
        // both views with their layout text.
        if (busType == 1) {
            tv_people_num.setText(mActivity.getString(R.string.seat_prompt));
        } else if (busType == 2) {
            String seatText = mActivity.getString(R.string.bus_seat_number1) + brm.getSeatNumber();
            SpannableString spannableString = new SpannableString(seatText);
            // seatText starts with the prefix, so indexOf returns 0 and the coloured span runs
            // from character 4 to the end of the text.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2cc08e")), seatText.indexOf(mActivity.getString(R.string.bus_seat_number1)) + 4, seatText.length(), 0);
            tv_people_num.setText(spannableString);

            tv_book_num_prompt.setText(mActivity.getString(R.string.bus_seat_number));
        }
        tv_book_num.setText(brm.getPeopleNumber() + "");
        // substring(5) drops the first five characters, turning "yyyy-MM-dd" into "MM-dd".
        // startDate must be at least five characters long.
        tv_date.setText(startDate.substring(5) + "");
        // The current year and its dash are removed from both ends of the window, which are joined
        // with "~". The end value is not converted with "" first, so it must be non-null.
        tv_time_slot.setText((brm.getPresetParametersStart() + "").replace((UtilsDate.getYear() + "-"), "") + "~" + brm.getPresetParameters().replace((UtilsDate.getYear() + "-"), ""));
        tv_title.setText(mActivity.getString(R.string.bus_reserve_result));

    }

    @Override
    protected void getData() {

    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.bus_reserve_result));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnBackRefresh {
        public void onBusRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener fires on every view teardown, including the two back steps after the notify
        // button is pressed.
        if (onBackRefresh != null) {
            onBackRefresh.onBusRefresh();
        }
    }

    /**
     * This must be called before the fragment's view is created, because initData reads all three
     * values.
     */
    public void setData(BusReservationModel brm, String start, int busType) {
        this.brm = brm;
        startDate = start;
        this.busType = busType;
    }

    private void remind(String date, String busName) {
        long busStartTime = UtilsDate.ConverStringToDate(date).getTime();
        UtilsLog.d5("time====" + date + "===" + UtilsDate.ConverLongToDate((busStartTime + ""), "yyyy-MM-dd HH:mm"));
        // The reminder is set 15 × 60 × 1000 = 900000 ms before departure, then formatted as
        // yyyy-MM-dd HH:mm for the service.
        long busRemindLongTime = busStartTime - (15 * 60 * 1000);
        String busRemindTime = UtilsDate.ConverLongToDate((busRemindLongTime + ""), "yyyy-MM-dd HH:mm");
        UtilsLog.d5("starttime===" + busStartTime + "===" + busRemindTime + "==" + busRemindLongTime);
        //setNotifyTime
        Intent intentStart = new Intent(mActivity, AlarmService.class);
        intentStart.putExtra("busStartDate", busRemindTime);
        intentStart.putExtra("busName", busName);
        intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // AlarmService receives the formatted reminder time and the bus name as extras, and a
        // notification is posted right away.
        mActivity.startService(intentStart);
        UtilsNotifiction.notify(mActivity, mActivity.getResources().getString(R.string.bus_notify), busName, false, false);

    }
}
