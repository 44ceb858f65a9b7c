/*
 * Draws one row per production line, each with three vertical bars for QTY, INPUT_QTY and TOTAL.
 * Every bar is scaled against the shared lineMax. Each value is read from a string in
 * DashboardProductModel and parsed on every getView. Tapping a line name opens a single
 * PWDashboardYield popup, shared across rows, that shows that row's model.
 */
package com.jalvero.mobileapproval.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.model.DashboardProductModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.view.PWDashboardYield;
import com.jalvero.mobileapproval.view.ProgressViewVertical;

import java.util.List;

public class ProgressThreeVerticalListAdapter extends BaseAdapter implements GTConstants {
    private LayoutInflater inflater;
    private List<DashboardProductModel> listData;
    private Context mContext;
    private MainActivity mActivity;
    /**
     * The denominator for every bar's percentage. It stays 6 until setData supplies another value.
     */
    private int lineMax = 6;

    /**
     * Replaces both the rows and the scale without notifying; call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<DashboardProductModel> listData, int max) {
        this.listData = listData;
        this.lineMax = max;
    }

    /**
     * c is cast to MainActivity for the popup, so any other Context throws ClassCastException.
     */
    public ProgressThreeVerticalListAdapter(Context c, List<DashboardProductModel> listData) {
        this.listData = listData;
        this.mContext = c;
        mActivity = (MainActivity) c;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public DashboardProductModel getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView tv_name;
        ProgressViewVertical ps_plan_yellow;
        ProgressViewVertical ps_plan_blue;
        ProgressViewVertical ps_plan_green;

        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            ps_plan_blue = (ProgressViewVertical) view.findViewById(R.id.ps_plan_blue);
            ps_plan_yellow = (ProgressViewVertical) view.findViewById(R.id.ps_plan_yellow);
            ps_plan_green = (ProgressViewVertical) view.findViewById(R.id.ps_plan_green);
        }
    }

    public interface InstallClick {
        void onClick(int count, String line);
    }

    private InstallClick installClick;

    public void setInstallClick(InstallClick click) {
        this.installClick = click;
    }

    private PWDashboardYield pwYield;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgressThreeVerticalListAdapter.ViewHolder vh = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_progress_three_view, null);
            vh = new ProgressThreeVerticalListAdapter.ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ProgressThreeVerticalListAdapter.ViewHolder) convertView.getTag();
        }

        final DashboardProductModel model = listData.get(position);
        vh.tv_name.setText("" + model.getLINE());
        vh.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on the first tap, anchored to that view, and then reused
                // for every later row and tap.
                if (pwYield == null) {
                    pwYield = new PWDashboardYield(mActivity, v);
                }
                pwYield.showPopAwindow(model);
            }
        });
        // If any of the three strings is not a number, all bars are emptied, so a recycled row
        // does not keep the values of the row it last showed.
        try {
            // All three strings must parse as floats. Float.valueOf throws on null or text, which
            // sends control to the catch below.
            float value = Float.valueOf(model.getQTY());
            float input_value = Float.valueOf(model.getINPUT_QTY());
            float total_value = Float.valueOf(model.getTOTAL());
            // Percentage is value / lineMax * 100 with float division, e.g. QTY "3000" and lineMax
            // 6000 give 50. The label is value / 1000 formatted by double2String to one place with
            // "k" appended. A lineMax of 0 yields Infinity or NaN instead of an exception.
            vh.ps_plan_blue.setProgressValue(value / lineMax * 100, 10, Utils.double2String(value / 1000, 1) + "k");
            vh.ps_plan_yellow.setProgressValue(input_value / lineMax * 100, 10, Utils.double2String(input_value / 1000, 1) + "k");
            vh.ps_plan_green.setProgressValue(total_value / lineMax * 100, 10, Utils.double2String(total_value / 1000, 1) + "k");
        } catch (Exception e) {
            vh.ps_plan_blue.setProgressValue(0, 10, "");
            vh.ps_plan_yellow.setProgressValue(0, 10, "");
            vh.ps_plan_green.setProgressValue(0, 10, "");
        }
        return convertView;
    }


}
