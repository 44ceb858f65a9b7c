package com.jalvero.mobileapproval.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.model.HomeAppListModel;
import com.jalvero.mobileapproval.model.HomeBaseInfoModel;
import com.jalvero.mobileapproval.view.MyGridView;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeNewAdapter extends BaseAdapter{

    private List<HomeAppListModel> appListModels;
    private Context context;
    private LayoutInflater inflater;

    public HomeNewAdapter(Context context, List<HomeAppListModel> appListModels) {
        this.context = context;
        this.appListModels = appListModels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return appListModels.size();
    }

    @Override
    public Object getItem(int position) {
        return appListModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_home_new, null);
            holder.gridviewAppList = (MyGridView) convertView.findViewById(R.id.gridview_app_list);
            holder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeAppListModel homeAppListModel = appListModels.get(position);
        final ArrayList<HomeBaseInfoModel> homeBaseInfoModels = new ArrayList<>();
        if (homeAppListModel.getAppList() != null && homeAppListModel.getAppList().size() > 0) {
            homeBaseInfoModels.addAll(homeAppListModel.getAppList());
        }

        HomeNewAppAdapter appAdapter;
        if (TextUtils.isEmpty(homeAppListModel.getHName())) {
            holder.tvAppName.setVisibility(View.GONE);
            holder.gridviewAppList.setNumColumns(2);
            appAdapter = new HomeNewAppAdapter(context, homeBaseInfoModels, 1);
        } else {
            holder.tvAppName.setVisibility(View.VISIBLE);
            holder.tvAppName.setText(homeAppListModel.getHName());
            holder.gridviewAppList.setNumColumns(4);
            appAdapter = new HomeNewAppAdapter(context, homeBaseInfoModels, 2);
        }
        final SwingBottomInAnimationAdapter swingBottomInAnimationAdapterTop = new SwingBottomInAnimationAdapter(appAdapter);
        swingBottomInAnimationAdapterTop.setAbsListView(holder.gridviewAppList);
        swingBottomInAnimationAdapterTop.setShouldAnimateNotVisible();
        holder.gridviewAppList.setAdapter(swingBottomInAnimationAdapterTop);
        holder.gridviewAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickAppsItem(homeBaseInfoModels.get(position));
            }
        });
        return convertView;
    }

    public class ViewHolder {
        MyGridView gridviewAppList;
        TextView tvAppName;
    }

    public abstract void clickAppsItem(HomeBaseInfoModel homeBaseInfoModel);
}
