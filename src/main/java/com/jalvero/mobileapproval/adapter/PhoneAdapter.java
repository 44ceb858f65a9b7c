/*
 * Shows a group's saved contacts, read from DBManager, as round initials with full names below,
 * and ends the list with one add cell. Tapping an initial starts MyTask, whose onPostExecute calls
 * getPhoneNumbers and dials the first number found. A long press opens a delete confirmation, and
 * the add cell opens PhoneListFragment, whose checked picks are stored. Both delete and add end in
 * getPhone. getPhone rebuilds mItems from the database for the current groupId and appends a blank
 * SortModel, so the adapter keeps mItems, db and groupId as shared state.
 */
package com.jalvero.mobileapproval.adapter;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.database.DBManager;
import com.jalvero.mobileapproval.fragment.PhoneListFragment;
import com.jalvero.mobileapproval.http.BaseHttpClientRequest;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.view.PWCustomMiddle;
import com.jalvero.mobileapproval.view.provinceselector.SortModel;

import java.util.ArrayList;
import java.util.List;

public class PhoneAdapter extends BaseAdapter implements GTConstants {
    private LayoutInflater inflater;
    /**
     * Rows in display order. getCount, getItem and getView index into it directly, and getPhone
     * replaces it with a fresh query result plus one blank entry.
     */
    private List<SortModel> mItems;
    //是否显示删除按钮
    private boolean showX = false;
    private DBManager db;
    private Context mContext;
    private MainActivity mActivity;

    private PWCustomMiddle pwMiddle;
    /**
     * groupId selects which saved contacts getPhone reloads. groupName and groupId are also passed
     * to PhoneListFragment when adding.
     */
    private String groupId;
    private String groupName;

    private BaseHttpClientRequest httpClientRequest;
    private DeleteClick deleteClick;

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setData(List<SortModel> mItems) {
        this.mItems = mItems;
    }

    //设置是否显示删除按钮
    public void setShowX(boolean b) {
        showX = b;
    }


    public void setGroupName(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }


    /**
     * c must be a MainActivity, because it is cast for popups, fragment changes and the HTTP
     * client; any other Context throws ClassCastException here.
     */
    public PhoneAdapter(Context c, List<SortModel> mItems, DBManager db, String groupId, String groupName) {
        this.mItems = mItems;
        this.mContext = c;
        mActivity = (MainActivity) c;
        this.db = db;
        this.groupId = groupId;
        this.groupName = groupName;
        httpClientRequest = BaseHttpClientRequest.getInstance(mActivity);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SortModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * doInBackground only passes the contact id through. The contacts query in getPhoneNumbers runs in
     * onPostExecute, on the main thread.
     */
    private class MyTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only the first number kept by getPhoneNumbers is dialed; a contact with no kept
            // number does nothing.
            ArrayList<String> listD = getPhoneNumbers(s);
            if (listD.size() > 0) {
                String phone = listD.get(0);
                Utils.callPhone(mContext, phone);
            }
        }
    }

    //回调 删除
    public interface DeleteClick {
        void onClick(int count);
    }

    public void setDeleteClick(DeleteClick click) {
        this.deleteClick = click;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_phone_item, null);
            holder.tv_top = (TextView) view.findViewById(R.id.tv_top);
            holder.tv_bottom = (TextView) view.findViewById(R.id.tv_bottom);
            holder.tv_add = (TextView) view.findViewById(R.id.tv_add);
            holder.iv_add = (ImageView) view.findViewById(R.id.iv_add);
            holder.ll_add = (LinearLayout) view.findViewById(R.id.ll_add);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Listeners are reattached on every getView and capture this final model, so a recycled
        // view always acts on the row it currently shows.
        final SortModel cm = mItems.get(position);
        String name = cm.getName();
        if (!TextUtils.isEmpty(name)) {
            // The circle shows only the last character of the name, e.g. "abc" gives "c"; the full
            // name goes in the lower text.
            name = name.substring(name.length() - 1);
            holder.tv_top.setText(name);
            holder.tv_bottom.setText(cm.getName());
            holder.tv_bottom.setVisibility(View.VISIBLE);
            holder.tv_top.setVisibility(View.VISIBLE);
            //背景
            if (position % 3 == 0) {
                holder.tv_top.setBackgroundResource(R.drawable.bg_phone_item2);
            } else if (position % 2 == 0) {
                holder.tv_top.setBackgroundResource(R.drawable.bg_phone_item1);
            } else {
                holder.tv_top.setBackgroundResource(R.drawable.bg_phone_item);
            }
            holder.ll_add.setVisibility(View.GONE);
        } else {
            holder.ll_add.setVisibility(View.VISIBLE);
            holder.tv_bottom.setVisibility(View.GONE);
            holder.tv_top.setVisibility(View.GONE);
        }
        holder.tv_top.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showX = true;
                //删除
                pwMiddle = new PWCustomMiddle(mActivity, v);
                String content = String.format(mActivity.getString(R.string.pw_delete_prompt), cm.getName());
                pwMiddle.setContent(mActivity.getString(R.string.ok), content);
                pwMiddle.setSuccessClick(new PWCustomMiddle.OnSuccess() {
                    @Override
                    public void onClick(int which) {
                        // Only which == 0 deletes. The contact is removed by its database id and
                        // the whole list reloads, so later positions shift at once.
                        if (which == 0) {
                            db.deletePhoneById(cm.getId());
                            getPhone();
                        }
                    }
                });
                pwMiddle.showPopAwindow();
                return true;
            }
        });
        holder.tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancelling the earlier task keeps its onPostExecute from running if it has not
                // run yet, so quick repeated taps dial only the latest contact.
                if (myTask != null) {
                    myTask.cancel(true);
                    myTask = null;
                }
                myTask = new MyTask();
                myTask.execute(cm.getPhoneId());
            }
        });
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without phone permission the tap is ignored and no fragment opens.
                if (!Utils.checkPhonePermission(mActivity)) {
                    return;
                }
                PhoneListFragment phoneFragmentN = new PhoneListFragment();
                phoneFragmentN.setOnsuccess(groupName, groupId, new PhoneListFragment.OnSuccess() {
                    @Override
                    public void onBack(List<SortModel> list) {
                        List<SortModel> listD = new ArrayList<SortModel>();
                        // Only checked entries are saved. Nothing is written when none are
                        // checked, but the list still reloads.
                        for (SortModel s : list) {
                            if (s.isCheck()) {
                                s.setGroupName(s.getGroupName());
                                listD.add(s);
                            }
                        }
                        if (listD.size() > 0) {
                            db.addPhone(listD);
                        }
                        getPhone();
                    }
                });
                mActivity.changeFragment(phoneFragmentN);
            }
        });
        return view;
    }

    public class ViewHolder {
        TextView tv_top;
        TextView tv_bottom;
        TextView tv_add;
        ImageView iv_add;
        LinearLayout ll_add;
    }

    /**
     * Reads the group's contacts fresh from the database, then appends one new SortModel so a
     * trailing add cell appears whenever that model's name is empty.
     */
    private void getPhone() {
        mItems = db.searchAllPhone(groupId);
        mItems.add(new SortModel());
        notifyDataSetChanged();

        UtilsLog.d("====", "====" + mItems.size() + "===");
    }

    //得到手机号码
    private ArrayList<String> getPhoneNumbers(String phoneId) {
        ArrayList<String> listStrs = new ArrayList<>();
        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        // loadInBackground is called directly, so the query runs synchronously on the calling
        // thread, here the main thread. Rows are matched on CONTACT_ID.
        CursorLoader cursorLoader = new CursorLoader(mActivity, CONTENT_URI, null, CONTACT_ID + " = ?",
                new String[]{String.valueOf(phoneId)}, null);
        phonecur = cursorLoader.loadInBackground();
        while (phonecur.moveToNext()) {
            String strPhoneNumber = phonecur.getString(phonecur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Numbers of four characters or fewer are dropped and can never be dialed.
            if (strPhoneNumber.length() > 4) {
                listStrs.add(strPhoneNumber);
            }
        }
        phonecur.close();
        return listStrs;
    }

    /**
     * Holds the cursor of the latest getPhoneNumbers call; that method closes it before returning.
     */
    private Cursor phonecur = null;
    /**
     * The most recently started dial task, kept so the next tap can cancel it.
     */
    private MyTask myTask;
}
