/*
 * Builds the home screen: a banner header above a list of grouped app tiles. Both are filled from
 * one POST request, and its callback also stores the uid and sets the message badge. initView
 * creates the widgets and adapter, initData creates the protocol and the single reusable callback,
 * and getHomeData needs both. Tapping a tile routes by its upper-cased startKey to a native
 * screen, a web page or HomeWebUrl. The screens opened with this fragment as listener call back
 * into onRefresh, as do the swipe gesture and the static forceRefresh flag on resume. The scan
 * icon starts a QR capture whose URL result opens in a web view.
 */
package com.jalvero.mobileapproval.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.ImportantActivity;
import com.jalvero.mobileapproval.adapter.HomeNewAdapter;
import com.jalvero.mobileapproval.http.HomeNewListProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.HomeAppListModel;
import com.jalvero.mobileapproval.model.HomeBaseInfoModel;
import com.jalvero.mobileapproval.model.HomeNewInfoModel;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.jalvero.mobileapproval.zxing.decoding.MipcaActivityCapture;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页：轮播图和按组排列的应用（MEAP/getHomeNoticeImg）。
 * Every onRefresh below (pull, or a screen opened from here being closed) reloads the home data.
 */
public class HomeNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, OnBannerListener, HomeFragment.OnRefreshData, BPMProcessFragment.OnRefreshData,
        HRHomeFragment.OnRefreshData, WebViewFragment.ViewOnRefresh {
    /**
     * Set by MainActivity.goHomeFragment; the next time this screen is shown it reloads once.
     */
    public static boolean forceRefresh = false;
    private SwipeRefreshLayout mSwipeLayout;
    private Banner banner;
    private HomeNewAdapter adapter;
    /**
     * Backs the adapter. It is cleared and refilled in place on each success, so the adapter keeps
     * the same list object.
     */
    private List<HomeAppListModel> listApp = new ArrayList<>();
    private List<HomeBaseInfoModel> listHead = new ArrayList<>();
    /**
     * Handed to startBanner as the banner's image list, then passed to banner.update after each
     * load.
     */
    private List<String> imgBannerUrl = new ArrayList<>();
    private HomeNewListProtocol pro;
    private IResponseCallback<HomeNewInfoModel> callback;
    private HomeWebUrl webUrl;

    public HomeNewFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one flag set causes one reload even if onResume
        // runs again.
        if (forceRefresh) {
            forceRefresh = false;
            getHomeData();
        }
    }

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_home_new;
    }

    @Override
    protected void initView(View view) {
        // 页眉右侧图标用作扫一扫
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.ic_scan);
        iv_right.setOnClickListener(this);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color, R.color.jalvero_official_green, R.color.jalvero_green_dark);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        // 轮播图作为列表头，高宽比 32:75
        View header = View.inflate(mActivity, R.layout.header_home_new, null);
        banner = (Banner) header.findViewById(R.id.banner);
        // Integer arithmetic: a screen 1080 pixels wide gives 1080 * 32 / 75 = 460 pixels.
        banner.getLayoutParams().height = Utils.deviceWidth * 32 / 75;
        // Starts with an empty imgBannerUrl; onSuccess fills it and calls banner.update.
        HomeFragment.startBanner(banner, imgBannerUrl, this);
        // The header is added before setAdapter, the order ListView required on older platforms.
        listview.addHeaderView(header);
        // This anonymous subclass routes tile taps into openApp.
        adapter = new HomeNewAdapter(mActivity, listApp) {
            @Override
            public void clickAppsItem(HomeBaseInfoModel homeBaseInfoModel) {
                openApp(homeBaseInfoModel);
            }
        };
        listview.setAdapter(adapter);
        mActivity.initXG();
    }

    @Override
    protected void initData() {
        pro = new HomeNewListProtocol(mActivity);
        // Built once and reused by every getHomeData call. onStart shows the spinner, and both
        // outcomes hide it.
        callback = new IResponseCallback<HomeNewInfoModel>() {
            @Override
            public void onStart() {
                mSwipeLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(HomeNewInfoModel data) {
                mSwipeLayout.setRefreshing(false);
                // uid is read by the bus, important and password screens and sent as UID
                if (data.userInfo != null) {
                    spUtils.setStringData("uid", data.userInfo.getStartKey().trim());
                }
                listApp.clear();
                listApp.addAll(data.appList);
                adapter.notifyDataSetChanged();
                // Only items with an image go to the banner; listHead keeps the same positions.
                listHead.clear();
                imgBannerUrl.clear();
                // Example: three heads where the second has no image give listHead [first, third],
                // so banner slot 1 maps to the third head.
                for (HomeBaseInfoModel head : data.HeadList) {
                    if (!TextUtils.isEmpty(head.getShowImg())) {
                        listHead.add(head);
                        imgBannerUrl.add(head.getShowImg());
                    }
                }
                banner.update(imgBannerUrl);
                // 消息角标：有一条未读即显示
                int unread = 0;
                if (data.RedNotice != null) {
                    for (HomeBaseInfoModel notice : data.RedNotice) {
                        if (!Utils.msgIsReaded(notice.getShowName(), mActivity)) {
                            // The badge takes a 0/1 flag, not a count, so the loop stops at the
                            // first unread notice. A null RedNotice leaves 0.
                            unread = 1;
                            break;
                        }
                    }
                }
                mActivity.msgBadgeShowOrGone(unread);
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                // On failure the tiles and banner keep their previous content; only the spinner
                // stops.
                mSwipeLayout.setRefreshing(false);
            }
        };
        // Used by openApp for LEARNING, TRAVEL, CALENDAR and unmatched keys, with indexes 0 to 3.
        webUrl = new HomeWebUrl(mActivity, spUtils, this);
    }

    @Override
    protected void getData() {
        // Clears any pending forceRefresh, since this load already brings the data up to date.
        forceRefresh = false;
        getHomeData();
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.home_title));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {
        if (tvBack != null) {
            tvBack.setVisibility(View.GONE);
        }
    }

    private void getHomeData() {
        // The body carries the login name, the session token from sid, the device id, the client
        // type and the app version. A failed put is ignored, and the request goes out with
        // whatever fields were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("client", "android");
            jsonObject.put("version", Utils.getVersion(mActivity) + "");
        } catch (Exception e) {
        }
        // Requires initData to have run, because pro and callback are created there.
        pro.getData(Request.Method.POST, mActivity.getHomeDataNewUrl(), jsonObject, callback);
    }

    /**
     * Opens the app behind a tile by its startKey (compared without regard to case).
     */
    private void openApp(HomeBaseInfoModel app) {
        String startKey = app.getStartKey();
        String mTitle = app.getShowName();
        String preview = app.getPreview();
        // The maintenance check comes first, so a tile with canOpen N is refused even when its
        // startKey is empty.
        if ("N".equals(app.getCanOpen().trim())) {
            ToastCustom.show(mActivity, mActivity.getString(R.string.maintenance));
            return;
        }
        if (TextUtils.isEmpty(startKey)) {
            ToastCustom.show(mActivity, mActivity.getString(R.string.prompt_refresh));
            return;
        }
        // Only the matching ignores case. For example, Travel becomes TRAVEL and picks index 1,
        // while the original startKey is what gets passed on.
        String key = startKey.toUpperCase();
        if ("BPM".equals(key)) {
            // preview goes through the static field, so it is set before the screen opens
            BPMProcessFragment.preview = preview;
            BPMProcessFragment bpmFragment = new BPMProcessFragment();
            // Registering this lets the BPM screen ask the home screen to reload. The HR branch
            // does the same.
            bpmFragment.setOnRefreshData(this);
            mActivity.changeFragment(bpmFragment, false);
        } else if ("HR".equals(key)) {
            HRHomeFragment.preview = preview;
            HRHomeFragment hrFragment = new HRHomeFragment();
            hrFragment.setOnRefreshData(this);
            mActivity.changeFragment(hrFragment, false);
        } else if ("BUS".equals(key)) {
            mActivity.changeFragment(new BusReservationFragment());
        } else if ("EMTTASK".equals(key)) {
            // EMTTASK is the one key that starts a separate Activity instead of changing
            // fragments.
            startActivity(new Intent(mActivity, ImportantActivity.class));
        } else if ("ADPWD".equals(key)) {
            mActivity.changeFragment(new AdPwdChangeFragment());
        } else if ("ADPHONE".equals(key)) {
            mActivity.changeFragment(new ChangePhoneFragment());
        } else if ("ABOUT".equals(key)) {
            mActivity.changeFragment(new AboutFragment());
        } else if ("LEARNING".equals(key)) {
            webUrl.getWebUrl(0, startKey, mTitle, preview);
        } else if ("TRAVEL".equals(key)) {
            webUrl.getWebUrl(1, startKey, mTitle, preview);
        } else if ("CALENDAR".equals(key)) {
            webUrl.getWebUrl(2, startKey, mTitle, preview);
        } else if (startKey.startsWith("http")) {
            openWeb(TextUtils.isEmpty(mTitle) ? mActivity.getString(R.string.message_detail) : mTitle,
                    startKey, WEBVIEW_TYPE, preview);
        } else {
            webUrl.getWebUrl(3, startKey, mTitle, preview);
        }
    }

    private void openWeb(String title, String url, int index, String preview) {
        WebViewFragment wf = new WebViewFragment();
        // The fourth argument is the page type: WEBVIEW_TYPE for tiles and banners, 0 for scan
        // results.
        wf.setData(title, url, true, index, "", preview);
        wf.setViewRefresh(this);
        mActivity.changeFragment(wf);
    }

    @Override
    public void OnBannerClick(int position) {
        // position indexes listHead, which stays aligned with the banner images. Keys without http
        // are ignored.
        String startKey = listHead.get(position).getStartKey();
        if (!TextUtils.isEmpty(startKey) && startKey.contains("http")) {
            openWeb(mActivity.getString(R.string.message_detail), startKey, WEBVIEW_TYPE, "");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == iv_right) {
            // SCAN_CODE ties the result back to this request in onActivityResult.
            startActivityForResult(new Intent(mActivity, MipcaActivityCapture.class), SCAN_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描结果为网址时打开
        if (requestCode == SCAN_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            // Any text containing http is opened, not only text that starts with it.
            if (!TextUtils.isEmpty(result) && result.contains("http")) {
                openWeb("web", result, 0, "");
            }
        }
    }

    @Override
    public void onRefresh() {
        getHomeData();
    }

    @Override
    public void onRefresh(int index) {
        // The index sent by the opened screen is ignored.
        getHomeData();
    }
}
