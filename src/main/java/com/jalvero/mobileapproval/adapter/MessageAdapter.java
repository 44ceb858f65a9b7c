package com.jalvero.mobileapproval.adapter;

import android.content.Context;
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
import com.jalvero.mobileapproval.model.MessageModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.UtilsLog;

import java.util.List;

public class MessageAdapter extends BaseAdapter implements GTConstants {

	private Context mContext;
	private MainActivity mActivity;
	private List<MessageModel> mItems;
	private LayoutInflater inflater;
	private int type = 1;
	private DeleteClick deleteClick;
	private BaseHttpClientRequest httpClientRequest;

	public MessageAdapter(Context c, List<MessageModel> d, int type) {
		mItems = d;
		mContext = c;
		mActivity = (MainActivity) c;
		this.type = type;
		httpClientRequest = BaseHttpClientRequest.getInstance(mActivity);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<MessageModel> d) {
		mItems = d;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public MessageModel getItem(int position) {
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
			convertView = inflater.inflate(
					R.layout.item_message, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_msg_show_red = (TextView) convertView.findViewById(R.id.tv_msg_show_red);
			
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MessageModel cm = mItems.get(position);
		holder.tv_title.setText(""+cm.getTitle());
		holder.tv_content.setText(""+cm.getStitle());
		UtilsLog.e("MessageAdapter"," getTitle: "+cm.getTitle()+"  Id:"+cm.getId()+"  isShow:"+cm.isShow());

		if(cm.isShow()){
			holder.tv_msg_show_red.setVisibility(View.VISIBLE);
		}else{
			holder.tv_msg_show_red.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(cm.getIntime()) && cm.getIntime().length()>=10) {
			holder.tv_time.setText("" + cm.getIntime().substring(0, 10));
			UtilsLog.d("====","==getIntime=="+cm.getIntime());
		} else {
			holder.tv_time.setText("");
		}
		httpClientRequest.loadImage(holder.icon, cm.getIcon(), 0, 0);
		return convertView;
	}

	public interface DeleteClick {
		public void onClick(int position);
	}

	public class ViewHolder {
		ImageView icon;
		TextView tv_title,tv_msg_show_red,tv_content,tv_time;
	}
}
