/*
 * Draws one vertical bar per line code, with the bar filled to ALARM_NUM as a share of the shared
 * max. The label shows the raw alarm count. Data and max arrive together through setData, and each
 * getView parses the count again.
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
import com.jalvero.mobileapproval.model.AnDengModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.view.ProgressViewVertical;

import java.util.List;

public class ProgressVerticalListAdapter extends BaseAdapter implements GTConstants {
    private LayoutInflater inflater;
    private List<AnDengModel> mItems;
    private Context mContext;
    private MainActivity mActivity;

    public void setData(List<AnDengModel> mItems, int max) {
        this.mItems = mItems;
        this.max = max;
    }

    /**
     * The scale for every bar; it stays 6 until setData supplies another value.
     */
    private int max = 6;

    public ProgressVerticalListAdapter(Context c, List<AnDengModel> mItems) {
        this.mItems = mItems;
        this.mContext = c;
        // c must be a MainActivity, because this cast throws ClassCastException for any other
        // Context.
        mActivity = (MainActivity) c;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AnDengModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView tv_name;
        ProgressViewVertical ps_plan;

        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            ps_plan = (ProgressViewVertical) view.findViewById(R.id.ps_plan);
        }
    }

    public interface InstallClick {
        void onClick(int count, String line);
    }

    private InstallClick installClick;

    public void setInstallClick(InstallClick click) {
        this.installClick = click;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_progress_view, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        AnDengModel model = mItems.get(position);
        vh.tv_name.setText("" + model.getLINE_CODE());
        UtilsLog.d("====", "==tv_name==" + model.getALARM_NUM());
        // Percentage is ALARM_NUM / max * 100, e.g. "3" with max 6 gives 50, labelled "3".
        // ALARM_NUM must parse as a float, because a null or non-numeric string makes
        // Float.valueOf throw out of getView.
        vh.ps_plan.setProgressValue(Float.valueOf(model.getALARM_NUM()) / max * 100, 5, model.getALARM_NUM());
        return convertView;
    }
}
