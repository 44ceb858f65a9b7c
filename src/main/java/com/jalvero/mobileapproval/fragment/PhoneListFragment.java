/*
 * Lets the user pick phone contacts for an address-book group. setOnsuccess must come before
 * getData, because getContacts stamps the stored group id and name onto every contact it reads.
 * getData loads contacts from the system provider into listData. Taps toggle each model's check
 * flag and redraw through MyAdapter. The OK button hands listData to the OnSuccess callback and
 * then goes back.
 */
package com.jalvero.mobileapproval.fragment;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.view.provinceselector.SortModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 手机联系人选择：勾选联系人，确定后带着分组 id 和名称交给 OnSuccess，然后返回。
 */
public class PhoneListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listview;
    private MyAdapter adapter;
    private List<SortModel> listData = new ArrayList<>();
    private String groupName, groupId;
    private OnSuccess onSuccess;

    /**
     * Receives the whole list after OK, with each entry carrying its own check flag.
     */
    public interface OnSuccess {
        void onBack(List<SortModel> list);
    }

    /**
     * Stores the target group for getContacts and the callback used by onClick. With a null
     * callback, OK only goes back, and null group values end up on every model.
     */
    public void setOnsuccess(String groupName, String groupId, OnSuccess onSuccess) {
        this.groupName = groupName;
        this.groupId = groupId;
        this.onSuccess = onSuccess;
    }

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_phone_list;
    }

    @Override
    protected void initView(View view) {
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The title bar's right text doubles as the OK button.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(mActivity.getString(R.string.ok));
        tv_right.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // Builds new models on each call, replacing any previously checked ones.
        listData.clear();
        listData.addAll(getContacts());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.phone_list_title));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
        if (tvBack != null) {
            tvBack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tv_right) {
            if (onSuccess != null) {
                // Hands over listData itself, checked and unchecked entries alike, then leaves the
                // screen even when no callback is set.
                onSuccess.onBack(listData);
            }
            mActivity.backFragment();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SortModel sm = listData.get(position);
        // The check state lives in the model, not the CheckBox, so recycled rows redraw correctly.
        sm.setCheck(!sm.isCheck());
        adapter.notifyDataSetChanged();
    }

    /**
     * 读取手机联系人，每个联系人一行(取第一个号码)，按姓名排序
     */
    private List<SortModel> getContacts() {
        List<SortModel> list = new ArrayList<>();
        // Needs the contacts read permission. Results are sorted by display name, and the Phone
        // table has one row per number.
        Cursor cursor = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // A null cursor gives an empty list.
        if (cursor == null) {
            return list;
        }
        Set<String> ids = new HashSet<>();
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(0);
            // Set.add returns false for a contact id already seen. A contact with two numbers
            // therefore yields one entry, taken from the first row the cursor returns for it.
            if (!ids.add(contactId)) {
                continue;
            }
            SortModel sm = new SortModel();
            sm.setPhoneId(contactId);
            sm.setName(cursor.getString(1));
            sm.setPhoneNumber(cursor.getString(2));
            sm.setGroupId(groupId);
            sm.setGroupName(groupName);
            list.add(sm);
        }
        cursor.close();
        return list;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled row is offered, and keeps the found views in a
            // ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_phone_list, null);
                holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SortModel sm = listData.get(position);
            // Set on every call, because a recycled row may still show another contact's state.
            holder.cb_check.setChecked(sm.isCheck());
            holder.tv_name.setText("" + sm.getName());
            holder.tv_phone.setText("" + sm.getPhoneNumber());
            return convertView;
        }
    }

    private class ViewHolder {
        CheckBox cb_check;
        TextView tv_name, tv_phone;
    }
}
