/*
 * Drives the home screen: each resume or pull-to-refresh posts the stored login fields to the
 * home-data URL, and one shared callback spreads the reply over three tile grids, the banner, the
 * uid preference and the message badge. Tile, banner and scan-result taps route by start key to
 * native screens, to WebViewFragment for http keys, or to HomeWebUrl, which asks the server for a
 * URL and opens it in WebViewSSOFragment. Screens opened this way get a hook that calls
 * getHomeData again. initData must have created the protocol, callback and HomeWebUrl before a
 * reload or a tile tap uses them.
 */
package com.jalvero.mobileapproval.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.adapter.HomeAppAdapter;
import com.jalvero.mobileapproval.adapter.ViewPagerAdapter;
import com.jalvero.mobileapproval.http.ChaiLvProtocol;
import com.jalvero.mobileapproval.http.ElearningProtocol;
import com.jalvero.mobileapproval.http.HomeListProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.HomeModel;
import com.jalvero.mobileapproval.model.Msg;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.jalvero.mobileapproval.view.ViewPagerScroller;
import com.jalvero.mobileapproval.zxing.decoding.MipcaActivityCapture;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Receives refresh events from the swipe layout, clicks from the scan icon, page changes from the
 * pager and banner taps; the AbsListView scroll methods are empty.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, View.OnClickListener, ViewPager.OnPageChangeListener, OnBannerListener {
    /**
     * Three grids: top holds the tiles that carry approval counts, bottom the app tiles, emt the
     * EMT tiles; each has its own list, adapter and click route below.
     */
    private GridView gridview_app_top;
    private GridView gridview_app_bottom;
    private GridView gridview_app_emt;
    private HomeListProtocol pro;
    private HomeAppAdapter adapterAppTop;
    private HomeAppAdapter adapterAPPBottom;
    private HomeAppAdapter adapterAppEMT;
    private ViewPagerAdapter adapterVP;
    /**
     * imgLst and pointView are index-aligned: page i and dot i are built together in loadViewPager
     * and cleared together in initPager.
     */
    private List<ImageView> imgLst = new ArrayList<>();
    private List<View> pointView = new ArrayList<>();
    private LinearLayout ll_point;
    /**
     * Next page for the auto-scroll handler; it wraps to 0 when it reaches the number of pages.
     */
    private int pageIndex = 0;
    /**
     * Created once by initTimer; while it exists, later initPager calls reuse it instead of
     * starting another.
     */
    private Timer timer;
    private ImageView iv_right;
    /**
     * Built in initData and used by the grid click handlers for tiles that need a server-issued
     * URL.
     */
    private HomeWebUrl webUrl;
    /**
     * The single callback for every home-data request, whether it comes from onResume,
     * pull-to-refresh or a hook handed to a child screen.
     */
    private IResponseCallback<DataSourceModel<HomeModel>> callback;
    private RelativeLayout rl_viewpager;
    private View view_bottom, view_emt;
    private TextView tv_bottom, tv_emt;
    private View[] views = new View[2];
    private BPMProcessFragment bpmFragment;
    private HRProcessFragment hrProcessFragment;
    private ImportantListFragment importantListFragment;
    private HRHomeFragment hrHomeFragment;
    /**
     * Each home-data reply replaces these fields with its own lists, and the click handlers read
     * the fields, so a tap position indexes the list most recently assigned here.
     */
    private List<HomeModel> listTop = new ArrayList<>();
    private List<HomeModel> listEMT = new ArrayList<>();
    private List<HomeModel> listNums = new ArrayList<>();
    private List<HomeModel> listApp = new ArrayList<>();
    private List<HomeModel> listHead = new ArrayList<>();
    /**
     * The reply's temp entry; its trimmed start key is stored as the uid preference that
     * HomeWebUrl later sends as UID.
     */
    private HomeModel userModel;
    private String chaiLvUrl = "";
    private ArrayList<Msg> noticeModel;
    private SwipeRefreshLayout mSwipeLayout;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapterTop, swingBottomInAnimationAdapterBottom,
            swingBottomInAnimationAdapterEMT;
    private LinearLayout ll_content;
    private ViewPager view_pager;
    /**
     * Dot currently highlighted, so onPageSelected can reset it before highlighting the new one.
     */
    private View lastView;//上一个view
    private Banner banner;
    private ImageView iv_scan_code;
    /**
     * Image URLs shown by the banner, kept index-aligned with listHead by intBannerPic.
     */
    private ArrayList<String> imgBannerUrl = new ArrayList<>();

    /**
     * Registers the listener called from onDestroyView; with null nothing is called.
     */
    public void setOnRefreshData(OnRefreshData ofd) {
        onRefreshData = ofd;
    }

    /**
     * Argument-free reload hook: HomeWebUrl calls it after a page it opened reports a refresh, and
     * this fragment's owner is called through it when the view is destroyed.
     */
    public interface OnRefreshData {
        void onRefresh();
    }

    private OnRefreshData onRefreshData;

    /**
     * After the base teardown, tells the registered listener that this screen's view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onRefreshData != null) {
            onRefreshData.onRefresh();
        }
    }

    /**
     * Reloads home data on every resume, including the return from a screen opened from a tile, so
     * counts and tiles reflect that screen's actions; the request is sent before super.onResume
     * runs.
     */
    @Override
    public void onResume() {
        UtilsLog.e("onResume", " Home ===============================");
        getHomeData();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Besides naming the layout, calls controlBottom(true) on the host activity each time the
     * layout is requested.
     */
    @Override
    protected int initLayoutResources() {
        mActivity.controlBottom(true);
        return R.layout.fragment_home;
    }

    /**
     * Finds the views, wraps each grid adapter in a swing-in animation adapter, installs the three
     * tile routes, sizes the pager and banner, and starts the banner.
     */
    @Override
    protected void initView(View view) {

        hrProcessFragment = new HRProcessFragment();
        hrHomeFragment = new HRHomeFragment();
        importantListFragment = new ImportantListFragment();
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        iv_right.setVisibility(View.GONE);
        iv_scan_code = (ImageView) view.findViewById(R.id.iv_scan_code);
        iv_scan_code.setOnClickListener(this);
        tv_bottom = (TextView) view.findViewById(R.id.tv_bottom);
        tv_emt = (TextView) view.findViewById(R.id.tv_emt);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
        view_bottom = view.findViewById(R.id.view_bottom);
        view_emt = view.findViewById(R.id.view_emt);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        // Each adapter starts on the field's initial list; the top grid passes 1 to HomeAppAdapter
        // while the EMT and bottom grids share 2.
        adapterAppTop = new HomeAppAdapter(mActivity, listTop, 1);
        adapterAppEMT = new HomeAppAdapter(mActivity, listEMT, 2);
        adapterAPPBottom = new HomeAppAdapter(mActivity, listApp, 2);
        adapterVP = new ViewPagerAdapter();
        gridview_app_emt = (GridView) view.findViewById(R.id.gridview_app_emt);
        gridview_app_top = (GridView) view.findViewById(R.id.gridview_app_top);
        gridview_app_bottom = (GridView) view.findViewById(R.id.gridview_app_bottom);
        rl_viewpager = (RelativeLayout) view.findViewById(R.id.rl_viewpager);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setProgressViewEndTarget(true, 390);
        mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color, R.color.jalvero_official_green, R.color.jalvero_green_dark);

        // Each swing-in adapter wraps its HomeAppAdapter and is told which grid it animates; the
        // grids get the wrappers, while data updates go to the inner adapters through setData.
        swingBottomInAnimationAdapterTop = new SwingBottomInAnimationAdapter(adapterAppTop);
        swingBottomInAnimationAdapterTop.setAbsListView(gridview_app_top);

        swingBottomInAnimationAdapterBottom = new SwingBottomInAnimationAdapter(adapterAPPBottom);
        swingBottomInAnimationAdapterBottom.setAbsListView(gridview_app_bottom);

        swingBottomInAnimationAdapterEMT = new SwingBottomInAnimationAdapter(adapterAppEMT);
        swingBottomInAnimationAdapterEMT.setAbsListView(gridview_app_emt);

        gridview_app_top.setAdapter(swingBottomInAnimationAdapterTop);
        gridview_app_bottom.setAdapter(swingBottomInAnimationAdapterBottom);
        gridview_app_emt.setAdapter(swingBottomInAnimationAdapterEMT);

        // Bottom grid route, in order: CanOpen N shows the maintenance toast and stops; an empty
        // key shows the refresh prompt; LEARNING and TRAVEL, compared in upper case, go to
        // HomeWebUrl lookups 0 and 1; BUS opens the bus reservation screen; a key starting with
        // lowercase http opens WebViewFragment; anything else goes to start-key lookup 3.
        gridview_app_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String startKey = listApp.get(position).getStartKey();
                String preview = listApp.get(position).getPreview();
                String mTitle = listApp.get(position).getShowName();
                // CanOpen is trimmed first, so a value of " N " also blocks the tile.
                if ("N".equals(listApp.get(position).getCanOpen().trim())) {
                    ToastCustom.show(mActivity, mActivity.getString(R.string.maintenance));
                    return;
                }
                if (TextUtils.isEmpty(startKey)) {
                    ToastCustom.show(mActivity, mActivity.getString(R.string.prompt_refresh));
                } else {
                    if (startKey.toUpperCase().equals(("LEARNING"))) {
                        webUrl.getWebUrl(0, startKey, mTitle, preview);
                    } else if (startKey.toUpperCase().equals(("TRAVEL"))) {
                        webUrl.getWebUrl(1, startKey, mTitle, preview);
                    } else if ("BUS".equals(startKey.toUpperCase())) {
                        BusReservationFragment bf = new BusReservationFragment();
                        mActivity.changeFragment(bf);
                    } else {
                        if (startKey.startsWith("http")) {
                            WebViewFragment wf = new WebViewFragment();
                            // An empty show name falls back to the message_detail string as the
                            // page title.
                            wf.setData(TextUtils.isEmpty(mTitle) ? getString(R.string.message_detail) : mTitle,
                                    startKey, true, WEBVIEW_TYPE, "", preview);
                            // The page's refresh hook reloads home data and ignores the index it
                            // is given.
                            wf.setViewRefresh(new WebViewFragment.ViewOnRefresh() {
                                @Override
                                public void onRefresh(int index) {
                                    getHomeData();
                                }
                            });
                            mActivity.changeFragment(wf);
                        } else {
                            webUrl.getWebUrl(3, startKey, mTitle, preview);
                        }
                    }
                }
            }
        });
        // Top grid route: after the same CanOpen and empty-key checks as the bottom grid, BPM and
        // HR keys open their native approval screens, each given the tile's preview through a
        // static field and a hook that reloads home data; http keys open WebViewFragment and other
        // keys go to start-key lookup 3.
        gridview_app_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String startKey = listTop.get(position).getStartKey();
                String mTitle = listTop.get(position).getShowName();
                String preview = listTop.get(position).getPreview();
                if ("N".equals(listTop.get(position).getCanOpen().trim())) {
                    ToastCustom.show(mActivity, mActivity.getString(R.string.maintenance));
                    return;
                }
                if (TextUtils.isEmpty(startKey)) {
                    ToastCustom.show(mActivity, mActivity.getString(R.string.prompt_refresh));
                } else {
                    if (startKey.toUpperCase().equals(("BPM"))) {
                        bpmFragment = new BPMProcessFragment();
                        BPMProcessFragment.preview = preview;
                        bpmFragment.setOnRefreshData(new BPMProcessFragment.OnRefreshData() {
                            @Override
                            public void onRefresh() {
                                getHomeData();
                            }
                        });
                        mActivity.changeFragment(bpmFragment, false);
                    } else if (startKey.toUpperCase().equals(("HR"))) {
                        // A new HRHomeFragment replaces the one made in initView, so each tap
                        // opens a fresh screen with its own hook.
                        hrHomeFragment = new HRHomeFragment();
                        HRHomeFragment.preview = preview;
                        hrHomeFragment.setOnRefreshData(new HRHomeFragment.OnRefreshData() {
                            @Override
                            public void onRefresh() {
                                getHomeData();
                            }
                        });
                        mActivity.changeFragment(hrHomeFragment, false);
                    } else {
                        if (startKey.startsWith("http")) {
                            WebViewFragment wf = new WebViewFragment();
                            wf.setData(TextUtils.isEmpty(mTitle) ? getString(R.string.message_detail) : mTitle,
                                    startKey, true, WEBVIEW_TYPE, "", preview);
                            wf.setViewRefresh(new WebViewFragment.ViewOnRefresh() {
                                @Override
                                public void onRefresh(int index) {
                                    getHomeData();
                                }
                            });
                            mActivity.changeFragment(wf);
                        } else {
                            webUrl.getWebUrl(3, startKey, mTitle, preview);
                        }
                    }
                }
            }
        });
        // EMT grid route: after the CanOpen check, a null key does nothing; EMTTASK opens the
        // important-list screen; CALENDAR goes to lookup 2; a key starting with http in any letter
        // case opens WebViewFragment with the show name as title, without the fallback used above;
        // any other key goes to lookup 3.
        gridview_app_emt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mTitle = listEMT.get(position).getShowName();
                String startKey = listEMT.get(position).getStartKey();
                String preview = listEMT.get(position).getPreview();
                if ("N".equals(listEMT.get(position).getCanOpen().trim())) {
                    ToastCustom.show(mActivity, mActivity.getString(R.string.maintenance));
                    return;
                }
                if (startKey == null) {

                } else if ("EMTTASK".equals(startKey.toUpperCase())) {
                    importantListFragment = new ImportantListFragment();
                    mActivity.changeFragment(importantListFragment, false);
                } else if ("CALENDAR".equals(startKey.toUpperCase())) {
                    webUrl.getWebUrl(2, startKey, mTitle, preview);
                } else if (startKey.toLowerCase().startsWith("http")) {
                    WebViewFragment wf = new WebViewFragment();
                    wf.setData(mTitle, startKey, true, WEBVIEW_TYPE, "", preview);
                    wf.setViewRefresh(new WebViewFragment.ViewOnRefresh() {
                        @Override
                        public void onRefresh(int index) {
                            getHomeData();
                        }
                    });
                    mActivity.changeFragment(wf);
                } else {
                    webUrl.getWebUrl(3, startKey, mTitle, preview);
                }
            }
        });
        view_pager = (ViewPager) view.findViewById(R.id.view_pager);
        view_pager.setAdapter(adapterVP);
        // Pager, banner and their container share the height deviceWidth * 32 / 75 in integer
        // math; a 1080-pixel-wide device gives 34560 / 75 = 460 pixels.
        view_pager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.deviceWidth * 32 / 75));
        // Page changes drive the dot highlight in onPageSelected.
        view_pager.addOnPageChangeListener(this);
        ViewPagerScroller scroller = new ViewPagerScroller(mActivity);
        scroller.initViewPagerScroll(view_pager);
        //轮播图
        intBanner(view);
        mActivity.initXG();
    }

    /**
     * Sizes the banner and its container, then starts the banner on imgBannerUrl, which is still
     * empty here; images arrive later through the update call in intBannerPic.
     */
    private void intBanner(View view) {
        banner = (Banner) view.findViewById(R.id.banner);
        banner.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.deviceWidth * 32 / 75));
        rl_viewpager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.deviceWidth * 32 / 75));
        startBanner(banner, imgBannerUrl, this);
    }

    /**
     * Style, Glide loader and 3 s autoplay of the home banner; HomeNewFragment's banner uses it too.
     */
    static void startBanner(Banner banner, List<String> images, OnBannerListener listener) {
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each path is cast to String, so the images list must hold URL strings.
                Glide.with(context).load((String) path).into(imageView);
            }
        });
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6);
        banner.setImages(images);
        //设置点击事件
        banner.setOnBannerListener(listener);
        banner.start();
    }

    /**
     * position indexes listHead directly, which works because intBannerPic drops imageless entries
     * from listHead while building the banner list. Only a start key containing http anywhere
     * opens a WebViewFragment titled message_detail; other banners do nothing when tapped.
     */
    @Override
    public void OnBannerClick(int position) {
        if (listHead != null && listHead.size() > 0) {
            if (!TextUtils.isEmpty(listHead.get(position).getStartKey()) && listHead.get(position).getStartKey().contains("http")) {
                WebViewFragment wf = new WebViewFragment();
                wf.setData(mActivity.getString(R.string.message_detail), listHead.get(position).getStartKey(), true, WEBVIEW_TYPE, "", "");
                mActivity.changeFragment(wf);
            }
        }
    }

    /**
     * Creates the home-data protocol, the shared callback and HomeWebUrl; getHomeData and the tile
     * handlers rely on these.
     */
    @Override
    protected void initData() {
        pro = new HomeListProtocol(mActivity);
        callback = new IResponseCallback<DataSourceModel<HomeModel>>() {
            @Override
            public void onSuccess(DataSourceModel<HomeModel> data) {
                // Every reply hides the spinner first, then replaces all six list and model fields
                // with the reply's values, null ones included.
                mSwipeLayout.setRefreshing(false);
                listApp = data.listTwo;
                listEMT = data.listFive;
                listHead = data.listFour;
                listNums = data.list;
                listTop = data.listThree;
                userModel = data.temp;
                // Stores the trimmed start key as uid for the calendar and start-key requests;
                // when temp is null the earlier uid stays.
                if (userModel != null) {
                    spUtils.setStringData("uid", userModel.getStartKey().trim() + "");
                }
                UtilsLog.d("====", "key==" + spUtils.getStringData("uid") + "===" + userModel);
                noticeModel = data.homeRedNotice;
                // A null or empty app list hides the bottom grid and its title; otherwise both
                // show and the adapter gets the new list.
                if (listApp == null || listApp.size() == 0) {
                    gridview_app_bottom.setVisibility(View.GONE);
                    tv_bottom.setVisibility(View.GONE);
                } else {
                    gridview_app_bottom.setVisibility(View.VISIBLE);
                    tv_bottom.setVisibility(View.VISIBLE);
                    adapterAPPBottom.setData(listApp);
                }
                // Like the bottom grid, the EMT section's visibility is set both ways on every
                // response.
                if (listEMT == null || listEMT.size() == 0) {
                    gridview_app_emt.setVisibility(View.GONE);
                    tv_emt.setVisibility(View.GONE);
                    view_emt.setVisibility(View.GONE);
                } else {
                    gridview_app_emt.setVisibility(View.VISIBLE);
                    tv_emt.setVisibility(View.VISIBLE);
                    view_emt.setVisibility(View.VISIBLE);
                    adapterAppEMT.setData(listEMT);
                }
                // Copies approval counts into the top tiles: for each tile, every listNums entry
                // whose SYS equals the tile's start key sets its APPROVALNUM, so the last match
                // wins. A BPM tile with entries BPM=3 and HR=1 ends with 3. If listTop is null,
                // the top adapter keeps its earlier data.
                if (listTop != null) {
                    if (listNums != null) {
                        for (int i = 0; i < listTop.size(); i++) {
                            for (int j = 0; j < listNums.size(); j++) {
                                if (listTop.get(i).getStartKey().equals(listNums.get(j).getSYS())) {
                                    listTop.get(i).setAPPROVALNUM(listNums.get(j).getAPPROVALNUM());
                                }
                            }
                        }
                    }
                    adapterAppTop.setData(listTop);
                }
                // Rebuilds the banner from the new listHead before the badge check.
                intBannerPic();
                // The badge value is 0 or 1: the loop stops at the first notice whose show name
                // msgIsReaded reports unread. With three notices and the second unread,
                // redViewIndex becomes 1 and the third is not checked; with all read it stays 0. A
                // null notice list leaves the badge untouched.
                if (noticeModel != null) {
                    int redViewIndex = 0;
                    for (int i = 0; i < noticeModel.size(); i++) {
                        boolean isRead = Utils.msgIsReaded(noticeModel.get(i).getShowName(), mActivity);
                        UtilsLog.e("HomeNoticeModel", noticeModel.get(i).getShowName() + "  isRead: " + isRead);
                        if (!isRead) {
                            redViewIndex++;
                            UtilsLog.e("HomeNoticeModel", noticeModel.get(i).getShowName() + " redView is show =============");
                            break;
                        }
                    }
                    mActivity.msgBadgeShowOrGone(redViewIndex);
                }

            }

            // A failed request only hides the spinner; grids, banner and badge keep their last
            // data.
            @Override
            public void onFailure(ErrorModel errorModel) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onStart() {
                // The spinner shows for every reload, not only a pull, because resume and
                // child-screen hooks use the same callback.
                mSwipeLayout.setRefreshing(true);
            }

        };
        // This hook reloads home data after a page opened by HomeWebUrl reports a refresh.
        webUrl = new HomeWebUrl(mActivity, spUtils, new OnRefreshData() {
            @Override
            public void onRefresh() {
                getHomeData();
            }
        });
    }

    /**
     * Rebuilds the banner image list and drops entries without an image from listHead as it goes.
     * The two lists stay index-aligned, so a banner position maps straight to a listHead entry in
     * OnBannerClick. After a removal, i is stepped back so the item that moved into slot i is not
     * skipped. A response without a banner list leaves the banner empty.
     */
    private void intBannerPic() {
        // A fresh list is built on every reply and handed to the banner through update.
        imgBannerUrl = new ArrayList<>();
        for (int i = 0; listHead != null && i < listHead.size(); i++) {
            if (TextUtils.isEmpty(listHead.get(i).getShowImg())) {
                listHead.remove(i);
                i--;
            } else {
                imgBannerUrl.add(listHead.get(i).getShowImg());
            }
        }
        banner.update(imgBannerUrl);
    }

    /**
     * Only logs; the home request is made from onResume and onRefresh.
     */
    @Override
    protected void getData() {
        UtilsLog.e("getData", " Home ===============================");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        UtilsLog.e("setUserVisibleHint", " HomeFragment ===============================");
    }

    /**
     * A null view is ignored; otherwise the title shows home_title.
     */
    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle == null) {
            return;
        } else {
            tvTitle.setText(mActivity.getString(R.string.home_title));
        }
    }

    /**
     * A null view is ignored; otherwise the back button is hidden on this screen.
     */
    @Override
    protected void setBack(TextView tvBack) {
        if (tvBack == null) {
            return;
        } else {
            tvBack.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-to-refresh reloads through the same request and callback as onResume.
     */
    @Override
    public void onRefresh() {
        getHomeData();
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Only the scan icon is given this listener in initView; a tap starts the scanner.
     */
    @Override
    public void onClick(View view) {
        if (view == iv_scan_code) {
            capture();
        }
    }

    /**
     * Handles the scanner's reply under SCAN_CODE: only an OK result whose result extra contains
     * http opens it in WebViewFragment titled web; any other scan text is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == SCAN_CODE) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result) && result.contains("http")) {
                WebViewFragment wf = new WebViewFragment();
                wf.setData("web", result, false, 0, "", "");
                mActivity.changeFragment(wf);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The previous dot reverts to point_normal, and the dot at position turns point_press and
     * becomes lastView if it exists; a position past the dot list only clears the old highlight.
     */
    @Override
    public void onPageSelected(int position) {
        if (lastView != null) {
            lastView.setBackgroundResource(R.drawable.point_normal);
        }
        if (position < pointView.size()) {
            pointView.get(position).setBackgroundResource(R.drawable.point_press);
            lastView = pointView.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, and the timer thread's messages change the pager on that thread. Only
     * code 200 acts; 100 and others do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    break;
                case 200:
                    // Advances with wrap-around: with 3 pages, pageIndex 2 becomes 3, equals
                    // imgLst.size() and resets to 0.
                    pageIndex++;
                    if (pageIndex == imgLst.size()) {
                        pageIndex = 0;
                    }
                    view_pager.setCurrentItem(pageIndex);
                    break;
            }
        }
    };


    /****************************************************
     * 数据
     ******************************************/
    private void getHomeData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD",
                    spUtils.getStringData("login_name"));
            jsonObject.put("token",
                    spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("client", "android");
            jsonObject.put("version", Utils.getVersion(mActivity) + "");
        } catch (Exception e) {
        }
        pro.getData(Request.Method.POST, mActivity.getHomeDataUrl(), jsonObject, callback);
    }

    /**
     * Rebuilds pages and dots from list. Both lists are cleared first; if ll_point has not been
     * found yet the method stops there. A null or empty list yields one placeholder page and one
     * dot, otherwise one of each per entry. Ends by starting the auto-scroll timer if none runs.
     */
    private void initPager(final List<HomeModel> list) {
        imgLst.clear();
        pointView.clear();
        if (ll_point == null) {
            return;
        }
        ll_point.removeAllViews();
        if (list == null || list.size() == 0) {
            loadViewPager(null, 0, false);
        } else {
            for (int i = 0; i < list.size(); i++) {
                loadViewPager(list.get(i), i, true);
            }
        }
        adapterVP.setViews(imgLst);
        adapterVP.notifyDataSetChanged();
        initTimer();
    }

    private void initTimer() {
        if (timer != null) {
            return;
        }
        timer = new Timer();
        // Fires first after 5000 ms and then every 5000 ms on the timer's own thread; it only
        // posts message 200, so the page change happens on the handler's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(200);
            }
        }, 5000, 5000);
    }


    /**
     * Opens the scanner activity for a result under SCAN_CODE, handled in onActivityResult.
     */
    private void capture() {
        Intent intent = new Intent();
        intent.setClass(mActivity, MipcaActivityCapture.class);
        startActivityForResult(intent, SCAN_CODE);
    }

    /**
     * Adds one page and its dot at index i. type false gives the bundled banner_pic placeholder;
     * type true with an image URL loads it through loadImage, and the view it returns is the one
     * added.
     */
    private void loadViewPager(final HomeModel urlModel, int i, boolean type) {
        ImageView itemImageView = new ImageView(mActivity);
        itemImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        itemImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!type) {
            itemImageView.setImageResource(R.drawable.banner_pic);
        } else {
            if (type && urlModel != null && urlModel.getShowImg() != null) {
                itemImageView = loadImage(itemImageView, urlModel.getShowImg());
                // Only start keys longer than seven characters make the page tappable; a tap opens
                // the key in WebViewFragment titled message_detail.
                if (!TextUtils.isEmpty(urlModel.getStartKey()) && urlModel.getStartKey().length() > 7) {
                    itemImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewFragment wf = new WebViewFragment();
                            wf.setData(mActivity.getString(R.string.message_detail),
                                    urlModel.getStartKey(), true, WEBVIEW_TYPE, "", "");
                            mActivity.changeFragment(wf);
                        }
                    });
                }
            }
        }
        imgLst.add(itemImageView);
        ImageView ivPoint = new ImageView(mActivity);
        // Dots are 20 by 20 pixels with 8-pixel left and bottom margins; dot 0 starts highlighted
        // and is recorded as lastView for onPageSelected.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(20, 20);
        ll.leftMargin = 8;
        ll.bottomMargin = 8;
        ivPoint.setLayoutParams(ll);
        ivPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivPoint.setBackgroundResource(R.drawable.point_normal);
        if (i == 0) {
            ivPoint.setBackgroundResource(R.drawable.point_press);
            lastView = ivPoint;
        } else {
            ivPoint.setBackgroundResource(R.drawable.point_normal);
        }
        pointView.add(ivPoint);
        ll_point.addView(ivPoint);
    }

    /**
     * Replaces both grids' data with fixed tiles: BPM and HR on top, LEARNING and TRAVEL at the
     * bottom, each with a zero approval count and a bundled icon; these start keys match the ones
     * the click routes check.
     */
    private void setDefaultData() {
        listTop.clear();
        listApp.clear();
        HomeModel modelbpm = new HomeModel();
        modelbpm.setAPPROVALNUM("0");
        modelbpm.setShowName(mActivity.getString(R.string.bpm_approval1));
        modelbpm.setStartKey("BPM");
        modelbpm.setShowImg1(R.drawable.icon_bpm);
        HomeModel modelhr = new HomeModel();
        modelhr.setAPPROVALNUM("0");
        modelhr.setShowImg1(R.drawable.icon_ehr);
        modelhr.setShowName(mActivity.getString(R.string.hr_approval1));
        modelhr.setStartKey("HR");
        listTop.add(modelbpm);
        listTop.add(modelhr);
        adapterAppTop.setData(listTop);
        HomeModel modelelearning = new HomeModel();
        modelelearning.setAPPROVALNUM("0");
        modelelearning.setShowName(mActivity.getString(R.string.home_elearning));
        modelelearning.setShowImg1(R.drawable.icon_study);
        modelelearning.setStartKey("LEARNING");
        HomeModel travelModel = new HomeModel();
        travelModel.setAPPROVALNUM("0");
        travelModel.setShowName(mActivity.getString(R.string.home_cl));
        travelModel.setShowImg1(R.drawable.icon_aircraft);
        travelModel.setStartKey("TRAVEL");
        listApp.add(modelelearning);
        listApp.add(travelModel);
        adapterAPPBottom.setData(listApp);
    }
}

/**
 * The URL lookups behind the home tiles (e-learning, travel, calendar, start key). The URL in the
 * reply opens in WebViewSSOFragment, and onRefreshData runs when that page is closed. Used by
 * HomeFragment and HomeNewFragment.
 */
class HomeWebUrl {
    private MainActivity mActivity;
    private UtilsSP spUtils;
    private HomeFragment.OnRefreshData onRefreshData;
    private ChaiLvProtocol travelProtocol;
    private IResponseCallback<DataSourceModel<String>> travelCallback;
    private ElearningProtocol urlProtocol;
    private IResponseCallback<DataSourceModel<String>> urlCallback;
    /**
     * Set only by getWebUrl and read by both callbacks when the reply arrives, so they hold the
     * values of the latest getWebUrl call.
     */
    private String webTitle = "";
    private String startKey = "";
    private String preview = "";

    /**
     * initWebgetUrl runs here, so the protocols and callbacks exist before any getWebUrl call.
     */
    HomeWebUrl(MainActivity mActivity, UtilsSP spUtils, HomeFragment.OnRefreshData onRefreshData) {
        this.mActivity = mActivity;
        this.spUtils = spUtils;
        this.onRefreshData = onRefreshData;
        initWebgetUrl();
    }

    /**
     * The index picks the request: 0 e-learning, 1 travel, 2 calendar, 3 start key with the given
     * key; any other index stores the values and sends nothing.
     */
    void getWebUrl(int webUrlIndex, String startKey, String webTitle, String
            preview) {
        this.webTitle = webTitle;
        this.startKey = startKey;
        this.preview = preview;
        if (webUrlIndex == 0) {
            getElearningUrl();
        } else if (webUrlIndex == 1) {
            getChaiLvUrl();
        } else if (webUrlIndex == 2) {
            getRiLiUrl();
        } else if (webUrlIndex == 3) {
            getStartKeyUrl(startKey);
        }
    }

    /**
     * Posts the login fields with cmd and groupName to the activity's travel URL, answered through
     * travelCallback; an exception while filling is caught and the request still goes out.
     */
    private void getChaiLvUrl() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD",
                    spUtils.getStringData("login_name"));
            jsonObject.put("token",
                    spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("cmd", "mobileapprovel.hr.approval.batch");
            jsonObject.put("groupName", "noGroup");
            jsonObject.put("client", "android");
            jsonObject.put("version", Utils.getVersion(mActivity) + "");
        } catch (Exception e) {
        }
        travelProtocol.getData(Request.Method.POST, mActivity.getTravelUrlOnLine(), jsonObject, travelCallback);
    }

    /**
     * Same body as the travel request, sent to the e-learning URL and answered through
     * urlCallback.
     */
    private void getElearningUrl() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD",
                    spUtils.getStringData("login_name"));
            jsonObject.put("token",
                    spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("cmd", "mobileapprovel.hr.approval.batch");
            jsonObject.put("groupName", "noGroup");
            jsonObject.put("client", "android");
            jsonObject.put("version", Utils.getVersion(mActivity) + "");
        } catch (Exception e) {
        }
        urlProtocol.getData(Request.Method.POST, mActivity.getElearningUrlOnLine(), jsonObject, urlCallback);
    }

    /**
     * Adds a fixed startKey of Calendar, not the tile's key, and UID from the uid preference saved
     * by HomeFragment's reply, then posts to the start-key URL.
     */
    private void getRiLiUrl() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD",
                    spUtils.getStringData("login_name"));
            jsonObject.put("token",
                    spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("cmd", "mobileapprovel.hr.approval.batch");
            jsonObject.put("groupName", "noGroup");
            jsonObject.put("client", "android");
            jsonObject.put("version", Utils.getVersion(mActivity) + "");
            jsonObject.put("startKey", "Calendar");
            jsonObject.put("UID", spUtils.getStringData("uid") + "");
        } catch (Exception e) {
        }
        urlProtocol.getData(Request.Method.POST, mActivity.getStartKeyUrl(), jsonObject, urlCallback);
    }

    /**
     * Same as the calendar request but with the tile's own key as startKey.
     */
    private void getStartKeyUrl(String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AD",
                    spUtils.getStringData("login_name"));
            jsonObject.put("token",
                    spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
            jsonObject.put("cmd", "mobileapprovel.hr.approval.batch");
            jsonObject.put("groupName", "noGroup");
            jsonObject.put("client", "android");
            jsonObject.put("version", Utils.getVersion(mActivity) + "");
            jsonObject.put("startKey", key);
            jsonObject.put("UID", spUtils.getStringData("uid") + "");
        } catch (Exception e) {
        }
        urlProtocol.getData(Request.Method.POST, mActivity.getStartKeyUrl(), jsonObject, urlCallback);
    }

    /**
     * travelCallback serves only the travel request. urlCallback is shared by the e-learning,
     * calendar and start-key requests. Both show the loading dialog on start and hide it on success
     * and on failure.
     */
    private void initWebgetUrl() {
        travelProtocol = new ChaiLvProtocol(mActivity);
        travelCallback = new IResponseCallback<DataSourceModel<String>>() {
            @Override
            public void onSuccess(DataSourceModel<String> model) {
                // temp carries the URL to open; an empty one shows the have_empty_url toast and
                // opens nothing.
                if (!TextUtils.isEmpty(model.temp)) {
                    WebViewSSOFragment wf = new WebViewSSOFragment();
                    wf.setData(webTitle, model.temp, startKey, preview);
                    wf.setViewRefresh(new WebViewSSOFragment.ViewOnRefresh() {
                        @Override
                        public void onRefresh(int index) {
                            // Closing the opened page runs the hook given to the constructor,
                            // which in HomeFragment reloads home data.
                            onRefreshData.onRefresh();
                        }
                    });
                    mActivity.changeFragment(wf);
                } else {
                    ToastCustom.toastShow(mActivity, mActivity.getString(R.string.have_empty_url), Toast.LENGTH_SHORT);
                }
                LoadingD.hideDialog();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                LoadingD.hideDialog();
            }

            @Override
            public void onStart() {
                LoadingD.showDialog(mActivity);
            }
        };
        urlProtocol = new ElearningProtocol(mActivity);
        urlCallback = new IResponseCallback<DataSourceModel<String>>() {
            @Override
            public void onSuccess(DataSourceModel<String> model) {
                // Same handling as the travel reply: a non-empty temp opens in WebViewSSOFragment
                // with the stored title, key and preview, an empty one shows the toast.
                if (!TextUtils.isEmpty(model.temp)) {
                    WebViewSSOFragment wf = new WebViewSSOFragment();
                    wf.setData(webTitle, model.temp, startKey, preview);
                    wf.setViewRefresh(new WebViewSSOFragment.ViewOnRefresh() {
                        @Override
                        public void onRefresh(int index) {
                            onRefreshData.onRefresh();
                        }
                    });
                    mActivity.changeFragment(wf);
                } else {
                    ToastCustom.toastShow(mActivity, mActivity.getString(R.string.have_empty_url), Toast.LENGTH_SHORT);
                }
                LoadingD.hideDialog();
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                LoadingD.hideDialog();
            }

            @Override
            public void onStart() {
                LoadingD.showDialog(mActivity);
            }
        };
    }
}
