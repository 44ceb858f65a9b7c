package com.jalvero.mobileapproval.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.http.BaseHttpClientRequest;
import com.jalvero.mobileapproval.model.HomeModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsLog;

import java.util.List;

public class HomeAppAdapter extends BaseAdapter implements GTConstants {

    private Context mContext;
    private MainActivity mActivity;
    private BaseHttpClientRequest httpClientRequest;
    private List<HomeModel> mItems;
    private LayoutInflater inflater;
    private int type = 1;
    private DeleteClick deleteClick;

    public HomeAppAdapter(Context c, List<HomeModel> d, int type) {
        mItems = d;
        mContext = c;
        mActivity = (MainActivity) c;
        this.type = type;
        httpClientRequest = BaseHttpClientRequest.getInstance(mActivity);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<HomeModel> d) {
        if (d == null) {
            return;
        }
        mItems = d;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public HomeModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDeleteClick(DeleteClick delete) {
        deleteClick = delete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            if(type==1) {
                if (position % 2 == 0) {
                    convertView = inflater.inflate(R.layout.adapter_home_top, null);
                } else {
                    convertView = inflater.inflate(R.layout.adapter_home_top1, null);
                }
                holder.tv_content   = (TextView) convertView.findViewById(R.id.tv_content);
            }else{
                convertView = inflater.inflate(R.layout.adapter_home_bottom, null);
                holder.tvMsgCount = (TextView) convertView.findViewById(R.id.tv_msg_count);
            }
            holder.tv_title  = (TextView) convertView.findViewById(R.id.tv_title);
            holder.iv_icon   = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HomeModel cm = mItems.get(position);
        convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
        holder.tv_title.setText(""+cm.getShowName());
        if (!TextUtils.isEmpty(cm.getShowImg())) {
            httpClientRequest.loadImage(holder.iv_icon, ""+cm.getShowImg(), 0, 0);
        } else {
            holder.iv_icon.setImageResource(cm.getShowImg1());
        }
        if (1 == type) {
            //待办显示
			if(Utils.isNumeric(cm.getAPPROVALNUM())&& (Integer.valueOf(cm.getAPPROVALNUM())>0)) {
				String todoPrefix = mActivity.getString(R.string.ehr_todo);
				String countSuffix = mActivity.getString(R.string.process_num);
				String str = todoPrefix + "<font color = '#e95050' font-weight= 'bold'>"+ cm.getAPPROVALNUM() + "</font>" + countSuffix;
				holder.tv_content.setText(Html.fromHtml(str));
			}else{
                holder.tv_content.setText(mActivity.getString(R.string.home_process_null));
            }
        }else if(2 == type){
            //消息未读数
            if(holder.tvMsgCount!=null) {
                holder.tvMsgCount.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(cm.getUnRead())){
                    UtilsLog.e("HomeAppAdapter","cm.getUnRead() :"+cm.getUnRead());
                    int num = 0;
                    try {
                        num = Integer.parseInt(cm.getUnRead());
                    }catch (Exception e){
                    }
                    if(num>0){
                        holder.tvMsgCount.setVisibility(View.VISIBLE);
                    }else{
                        holder.tvMsgCount.setVisibility(View.GONE);
                    }
                }
            }
        }
        return convertView;
    }

    public interface DeleteClick {
        public void onClick(int position);
    }

    public class ViewHolder {
        ImageView iv_icon;
        TextView tv_title,tv_content,tvMsgCount;
    }
}
