package com.jalvero.mobileapproval.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.http.BaseHttpClientRequest;
import com.jalvero.mobileapproval.model.EMTGroupList;
import com.jalvero.mobileapproval.utils.GTConstants;

import java.util.List;

public class EMTGroupAdapter extends BaseAdapter implements GTConstants {

    private Context mContext;
    private BaseHttpClientRequest httpClientRequest;
    private List<EMTGroupList> mItems;
    private LayoutInflater inflater;
    private DeleteClick deleteClick;

    public EMTGroupAdapter(Context c, List<EMTGroupList> d) {
        mItems = d;
        mContext = c;
        httpClientRequest = BaseHttpClientRequest.getInstance(mContext);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<EMTGroupList> d) {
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
    public EMTGroupList getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_home_bottom, null);
            holder.tvMsgCount = (TextView) convertView.findViewById(R.id.tv_msg_count);
            holder.tv_title  = (TextView) convertView.findViewById(R.id.tv_title);
            holder.iv_icon   = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final EMTGroupList cm = mItems.get(position);
        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        holder.tv_title.setText(""+cm.getShowName());
        Glide.with(mContext).load(""+cm.getShowImg()).into(holder.iv_icon);
        return convertView;
    }

    public interface DeleteClick {
        public void onClick(int position);
    }

    public class ViewHolder {
        ImageView iv_icon;
        TextView tv_title,tvMsgCount;
    }
}
