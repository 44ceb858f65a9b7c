/*
 * Hosts the single-activity shell of an approval app: it swaps fragments into one container, keeps
 * its own top-first list of shown fragments, and shows the bottom navigation only on the four tab
 * screens. It also builds every server URL from a stored network flag, checks for a newer version
 * 2.5 s after start, and can download an APK and install it after checking its package name and
 * signature. Lifecycle hooks record open and close times, send session statistics on pause, and
 * show a lock popup whenever focus returns to a logged-in session that has a gesture password. A
 * dynamic receiver handles forced logout and push-registration broadcasts, and signals that clear
 * the lock-shown flag.
 */
package com.jalvero.mobileapproval.activity;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomNavigationView.OnNavigationItemSelectedListener;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.database.DBManager;
import com.jalvero.mobileapproval.fragment.BPMProcessFragment;
import com.jalvero.mobileapproval.fragment.BaseFragment;
import com.jalvero.mobileapproval.fragment.BusReservationFragment;
import com.jalvero.mobileapproval.fragment.HRHomeFragment;
import com.jalvero.mobileapproval.fragment.HomeNewFragment;
import com.jalvero.mobileapproval.fragment.LoginFragment;
import com.jalvero.mobileapproval.fragment.MessageFragment;
import com.jalvero.mobileapproval.fragment.MyFragment;
import com.jalvero.mobileapproval.fragment.PhoneFragment;
import com.jalvero.mobileapproval.fragment.SettingFragment;
import com.jalvero.mobileapproval.fragment.WebViewFragment;
import com.jalvero.mobileapproval.fragment.WebViewSSOFragment;
import com.jalvero.mobileapproval.http.HttpDownloader;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.http.StatisticsProtocol;
import com.jalvero.mobileapproval.http.UpdateProtocol;
import com.jalvero.mobileapproval.http.XgProtocol;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.UpdateModel;
import com.jalvero.mobileapproval.model.UserModel;
import com.jalvero.mobileapproval.utils.ApkUpdateUtils;
import com.jalvero.mobileapproval.utils.BottomNavigationViewHelper;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDate;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsFile;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.view.DialogUpdate;
import com.jalvero.mobileapproval.view.PWPrivatePWD;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.jalvero.mobileapproval.view.WaterMarkView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("all")
public class MainActivity extends AppCompatActivity implements GTConstants, OnClickListener {
    /**
     * Timestamp in ms of the last back press on a tab screen; it starts at 0, so the first press
     * always shows the exit toast.
     */
    private long time;//返回
    public String token = "";
    public String deviceId = "";

    /**
     * Kept from onCreate; nothing else in this class reads it.
     */
    private ActivityManager mActivityManager;

    /**
     * Static, so other classes read these URLs directly; initSERVERURL reassigns the EMT ones
     * whenever any URL getter runs, so values read before that use the start-up host.
     */
    public static String PORT10 = ":18010/";
    public static String BASEURL = "http://approval.example";
    /**
     * Host used when the stored NETLINE flag is false; BASEURLDX below is the host for true.
     */
    public static String BASEURLLT = BASEURL;//netline=false
    public static String SERVER_URL_DMZ_TEST = "http://10.10.30.123:8099/";
    /**
     * Computed once when the class loads and rebuilt by initSERVERURL; every DMZ endpoint below is
     * this prefix plus a path.
     */
    public static String SERVER_URL_DMZ = BASEURLLT + PORT10;
    public static String SERVER_URL_EMT = SERVER_URL_DMZ + "Route/EMTTASKProcess?";
    public static String SERVER_URL_IMP_URGE = SERVER_URL_DMZ + "Route/EMTTASKurgeProcess?";
    public static String SERVER_URL_EMTTASKFAVORL_LIST = SERVER_URL_DMZ + "Route/EMTTASKFAVORList?";//EMT常用列表
    public static String SERVER_URL_EMT_COMMENT = SERVER_URL_DMZ + "Route/EMTTASKaddNodes?";//EMT评论

    public static String EMTTASKGroupList = SERVER_URL_DMZ + "Route/EMTTASKGroupList?";//EMT分组列表
    public static String EMTTASKListByGroup = SERVER_URL_DMZ + "Route/EMTTASKListByGroup?";
    public static String EMTTASKListMYFavor = SERVER_URL_DMZ + "Route/EMTTASKListMYFAVOR?";
    public static String EMTAddMYFavour = SERVER_URL_DMZ + "Route/AddMYFavour?";
    public static String EMTCancelMYFavour = SERVER_URL_DMZ + "Route/CancelMYFavour?";

    /**
     * Each animation gets a listener that sets the navigation's visibility when it ends;
     * animationIn shows the bar, animationOut hides it.
     */
    private Animation animationIn;
    private Animation animationOut;

    private ConstraintLayout container;
    private WaterMarkView watermarkview;
    private MessageFragment messageFragment;
    private PhoneFragment phoneFragment;
    private MyFragment myFragment;
    /**
     * Holds the most recent transaction begun by changeFragment; a new one replaces it on each
     * call.
     */
    public FragmentTransaction fTransaction;//fragment跳转
    public SettingFragment settingFragment;
    public HomeNewFragment homeFragment;
    public BPMProcessFragment bpmFragment;
    public UtilsSP spUtils;
    public DBManager db;
    public FragmentManager manager;
    /**
     * Set true once the device credential is confirmed and false again on destroy or when system
     * dialogs close; while true, a regained focus shows no lock popup.
     */
    public boolean isShowPWPWD = false;
    /**
     * Mirrors the fragment back stack with the top fragment at index 0; getVisibleFragment,
     * onBackPressed, initBottom and the update callback all decide from this list, not from the
     * FragmentManager, so it must be updated with every add and pop.
     */
    public List<BaseFragment> listFragment = new ArrayList<>();
    private boolean isShowBottom = true;
    private boolean showToastVersion = false;
    /**
     * Written to the SHOWPWD preference after a confirmed device credential; onWindowFocusChanged
     * shows the lock popup only when SHOWPWD is true.
     */
    public boolean isVersionPWD = true;
    /**
     * Fallback download size used for progress when the server reports no usable total; replaced
     * by a byte count when the version reply carries a numeric size.
     */
    private float versionSize = 6.5f;
    /**
     * Red-dot view inflated in initView and attached to the second navigation item; null until
     * then.
     */
    private View badge;//消息提醒未读
    /**
     * Reset to 0 on exit and on double-back finish.
     */
    public int clickIndex = 0;//开关判断fragment下标

    /**
     * Port and path for the detail endpoint, joined to the chosen host in initSERVERURL.
     */
    private String PORT80 = ":18080/r/w?";
    private String BASEURLDX = BASEURL;//netline=true
    private String SERVER_URL_DETAIL = BASEURLLT + PORT80;
    /**
     * Instance copies built from the start-up host; each getter calls initSERVERURL first, so
     * callers get the host that matches the current network flag.
     */
    private String SERVER_URL_LOGIN = SERVER_URL_DMZ + "Verification/NewLogin?";
    private String SERVER_URL_LOGIN_PRE = SERVER_URL_DMZ + "/Verification/PreLogin?";

    private String SERVER_URL_XGTOKEN = SERVER_URL_DMZ + "Verification/updateXGToken?";
    private String SERVER_URL_WORK = SERVER_URL_DMZ + "Route/workTask?";
    private String SERVER_URL_VERSION = SERVER_URL_DMZ + "Verification/getVersion?";
    private String SERVER_URL_ELEARNING = "http://v4.21tb.com/wx/checkLogin.do?linkUrl=%23%2FwxElnIndex";
    private String SERVER_URL_CHAILV = "https://m.itravel.hwht.com/openapi/v20/";
    private String SERVER_URL_EMT_SCHEDULE = "http://10.10.41.47:8066/Login/SSOLogin?";
    private String SERVER_URL_DURATIONTIME = SERVER_URL_DMZ + "/Verification/appDurationTime?";
    private String SERVER_URL_ELEARNING_ONLINE = SERVER_URL_DMZ + "Route/eLearningURL?";
    private String SERVER_URL_TRAVEL_ONLINE = SERVER_URL_DMZ + "Route/iTravelURL?";
    private String SERVER_URL_START_KEY_URL = SERVER_URL_DMZ + "Route/startKeyURL?";
    private String SERVER_URL_HOMEDATA = SERVER_URL_DMZ + "Route/getHomeNoticeImg?";
    private String SERVER_URL_HOMEDATA_NEW = SERVER_URL_DMZ + "MEAP/getHomeNoticeImg?";
    private String SERVER_URL_HRHOME = SERVER_URL_DMZ + "Route/getHRToDoList?";
    private String SERVER_URL_HRPROCESS = SERVER_URL_DMZ + "Route/workTask?";
    private String SERVER_URL_HRBATCH = SERVER_URL_DMZ + "Route/HRPassAll?";
    private String SERVER_URL_MESSAGE = SERVER_URL_DMZ + "Route/getPlatFormMessage?";
    private String SERVER_URL_EMT_LIST = SERVER_URL_DMZ + "Route/EMTTASKList?";
    private String SERVER_URL_BUS_SITE_LIST = SERVER_URL_DMZ + "Route/CityBusSiteList?";
    private String SERVER_URL_BUS_DEPARTURE_LIST = SERVER_URL_DMZ + "Route/CoachDepartureList?";
    private String SERVER_URL_BUS_LIST = SERVER_URL_DMZ + "Route/BookBusList?";
    private String SERVER_URL_BUS_BOOK = SERVER_URL_DMZ + "Route/BookBus?";
    private String SERVER_URL_BUS_QBN = SERVER_URL_DMZ + "Route/CityBusSiteList?";
    private String SERVER_URL_BUS_ORDER_LIST = SERVER_URL_DMZ + "Route/busOrderList?";
    private String SERVER_URL_BUS_CANCEL = SERVER_URL_DMZ + "Route/BusCancle?";
    private String SERVER_URL_SET_AD_PWD = SERVER_URL_DMZ + "Route/ADPWDset?";
    private String SERVER_URL_CHANG_PHONE_DEVICE = SERVER_URL_DMZ + "Verification/disbindOthers?";
    private String SERVER_URL_CHANG_PHONE_DEVICE_LOGIN = SERVER_URL_DMZ + "Verification/disbindDevice?";

    /**
     * Created in initData; getUpdateData and saveXgToken pass these callbacks to the protocols, so
     * they must not run before initData.
     */
    private IResponseCallback<DataSourceModel<UpdateModel>> callback;
    private IResponseCallback<DataSourceModel<UserModel>> xgCallBack;
    private IResponseCallback<DataSourceModel<String>> statisticsCB;

    private DialogUpdate dialogUpdate;

    private UpdateProtocol pro;
    private XgProtocol xgPro;
    private StatisticsProtocol statisticsPro;

    /**
     * Lock popup, built lazily on the first focus gain that needs it and reused afterwards.
     */
    private PWPrivatePWD privatePWD;

    /**
     * Registered by another component through setFinger; told true after the device credential
     * check succeeds.
     */
    private InitFinger mFinger;

    private View tabs_container;

    private BottomNavigationView navigation;

    /**
     * Callback for the result of the device-credential check run through onActivityResult.
     */
    public interface InitFinger {
        void finger(boolean key);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setFinger(InitFinger finger) {
        mFinger = finger;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, since window features cannot be
        // requested after content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_main);

        // Preferences and database are created before initView, because initView reads the stored
        // sid to pick the first fragment.
        spUtils = new UtilsSP(MainActivity.this);
        db = DBManager.getInstance(MainActivity.this);

        Utils.checkV(MainActivity.this);

        // Screen size in pixels is stored in static fields of Utils for other screens to read.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Utils.deviceWidth = dm.widthPixels;// 宽度
        Utils.deviceHeight = dm.heightPixels;// 高度

        mActivityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));

        // Platform fragment manager used by changeFragment, backFragment and clearFragment.
        manager = this.getFragmentManager();

        // initView runs before initData: it builds the dialog the update callback uses and the
        // views that changeFragment touches.
        initView();

        // Creates the protocols and callbacks that the receiver and the delayed version check rely
        // on, so it must run before registerBroadcastReceiver and before the runnable fires.
        initData();

        //动态注册广播
        registerBroadcastReceiver();

        // The automatic update check runs 2.5 s after creation with show=false, so no toast
        // appears when the app is current; onDestroy removes it if still pending.
        handler.postDelayed(upVersionRunnalbe, 2500);

        String date = "2018-11-1";
        if (date.length() < 10 && date.contains("-")) {
            UtilsLog.d("====", "====" + date.substring(0, 4));
            StringBuilder sb = new StringBuilder(date);
            sb.insert(8, "0");
            date = sb.toString();
            UtilsLog.d("====", "==sb==" + date);
        }

    }

    /**
     * Records the session start that getStatistics later pairs with the close time saved in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Times are stored as strings in the form yyyy-MM-dd HH:mm:ss and sent unchanged to the
        // statistics endpoint.
        String mTime = UtilsDate.ConverLongToDate("" + UtilsDate.getCurrentTime(), "yyyy-MM-dd HH:mm:ss");
        spUtils.setStringData("open_app_time", mTime);

        /*
         * 在应用窗口显示的时候调用
         */
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        // XGPushManager.onActivityStarted returns a non-null result when a push notification
        // opened the activity.
        if (click != null) {
            // 判断是否来自信鸽的打开方式
            if (isTaskRoot()) {
                return;
            }
        }
    }

    /**
     * When focus comes back to a logged-in session whose gesture password is live and enabled, the
     * lock popup is shown in mode 2; isShowPWPWD suppresses it after a confirmed credential, and
     * ACTION_CLOSE_SYSTEM_DIALOGS resets that flag so the next return prompts again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 回到应用时，已登录且设置了手势密码，验证手势
        if (hasFocus && !isShowPWPWD && !TextUtils.isEmpty(spUtils.getStringData("sid"))
                && spUtils.getBooleanData("gestrue_is_live") && spUtils.getBooleanData("SHOWPWD")) {
            // The popup is anchored to the root container, which initView has already looked up.
            if (privatePWD == null) {
                privatePWD = new PWPrivatePWD(MainActivity.this, container);
            }
            privatePWD.showPopAwindow(2);
        }
    }

    /**
     * Undoes the setup from onCreate: the pending version check is removed so it cannot run
     * against a destroyed activity, and the receiver is unregistered to match registerReceiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(upVersionRunnalbe);
        unregisterReceiver(mBroadcastReceiver);//取消动态注册的广播
        isShowPWPWD = false;
        if (dialogUpdate != null) {
            dialogUpdate.dismiss();
        }
    }

    /**
     * Pairs with onResume: the push library is told the window is hidden, the close time is saved,
     * and statistics are sent with the open time recorded earlier.
     */
    @Override
    protected void onPause() {
        super.onPause();
        /*
         * 在应用窗口隐藏的时候调用
         */
        XGPushManager.onActivityStoped(MainActivity.this);

        String mTime = UtilsDate.ConverLongToDate("" + UtilsDate.getCurrentTime(), "yyyy-MM-dd HH:mm:ss");
        spUtils.setStringData("close_app_time", mTime);
        // getStatistics sends nothing unless both times and a login name are stored.
        getStatistics();
        //清空缓存
        UtilsFile.deleteFile(new File(FILE_CACHE));
        // Both cache directories from GTConstants are deleted on every pause, so nothing in them
        // outlives a visit to the foreground.
        UtilsFile.deleteFile(new File(FILE_CACHE0));
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch data instead
        // of the first one.
        setIntent(intent);
    }

    /**
     * Returns without doing anything when no fragment has been recorded, so back cannot close an
     * empty shell.
     */
    @Override
    public void onBackPressed() {
        //底部导航页面时再按一次退出，否则返回前一个fragment
        if (getVisibleFragment() == null ||
                getVisibleFragment().getClass() == null || getVisibleFragment().getClass()
                .getSimpleName() == null) {
            return;
        }
        // The choice is made by simple class name of the top entry in listFragment.
        String className = getVisibleFragment().getClass().getSimpleName();
        // Web view screens get first use of back, so their own page history is walked before any
        // fragment is popped.
        if (WebViewFragment.class.getSimpleName().equals(className)) {
            ((WebViewFragment) getVisibleFragment()).back();
            return;
        } else if (WebViewSSOFragment.class.getSimpleName().equals(className)) {
            ((WebViewSSOFragment) getVisibleFragment()).back();
            return;
        }
        // On a root screen (home, login, messages, phone, my) a second press within 2500 ms
        // finishes the activity; for example a press at t and another at t+1000 exits, while
        // t+3000 shows the toast again and restarts the window.
        if (className.equals(HomeNewFragment.class.getSimpleName()) || className.equals
                (LoginFragment.class.getSimpleName()) || className.equals(MessageFragment.class
                .getSimpleName()) || className.equals(PhoneFragment.class.getSimpleName()) ||
                className.equals(MyFragment.class.getSimpleName())) {
            if (System.currentTimeMillis() - time > 2500) {
                ToastCustom.toastShow(this, getString(R.string.string_exit), Toast.LENGTH_SHORT);
                time = System.currentTimeMillis();
            } else {
                // The list and tab index are reset before finish so nothing stale remains if the
                // instance is reused.
                listFragment.clear();
                clickIndex = 0;
                finish();
            }
        } else {
            // Any other screen is popped one level.
            backFragment();
        }
    }

    /**
     * For the storage request, any denied permission closes the activity; an empty result array
     * leaves isAllGranted true, so the activity stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }

            if (!isAllGranted) {
                MainActivity.this.finish();
            }
        }
    }

    /**
     * Handles the device-credential screen: success marks the lock as shown, saves isVersionPWD to
     * SHOWPWD and notifies the registered finger listener; any other result clears the flag, so
     * the next focus gain prompts again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == RESULT_OK) {
                isShowPWPWD = true;
                spUtils.setBooleanData("SHOWPWD", isVersionPWD);
                if (mFinger != null) {
                    mFinger.finger(true);
                }
            } else {
                isShowPWPWD = false;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }


    //更新版本的线程
    Runnable upVersionRunnalbe = new Runnable() {
        // Runs on the main thread through handler; passing false keeps the no-new-version toast
        // hidden for this automatic check.
        @Override
        public void run() {
            getUpdateData(false);
        }
    };

    /**
     * Each tab item swaps in its fragment and returns true so the item is shown as selected; an
     * unknown id returns false and the selection stays where it was.
     */
    private OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Home goes through goHomeFragment so the home screen is forced to refresh;
                    // the other tabs reuse their single instances.
                    goHomeFragment();
                    return true;
                case R.id.navigation_phone:
                    changeFragment(phoneFragment, false);
                    return true;
                case R.id.navigation_notifications:
                    changeFragment(messageFragment, false);
                    return true;
                case R.id.navigation_setting:
                    changeFragment(myFragment, false);
                    return true;
            }
            return false;
        }
    };

    /**
     * Created on the main thread, so posted runnables run there; it is also passed to
     * HttpDownloader as a message target.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Registered in registerBroadcastReceiver with the app's broadcast permission; besides the two
     * app actions it receives the system dialog-close and screen on/off actions.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //extract our message from intent
            String action = intent.getAction();

            // Forced logout: stored data is cleared first, then, unless login is already showing,
            // the optional message is toasted and the app goes back to login.
            if (action.equals("no_login")) {
                String type = intent.getStringExtra("type");
                String msg = intent.getStringExtra("msg");
                String currentFraName = getVisibleFragment().getClass().getSimpleName();

                // Clearing preferences removes sid, so onWindowFocusChanged stops showing the lock
                // popup from here on.
                spUtils.clearData();

                if (!LoginFragment.class.getSimpleName().equals(currentFraName)) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastCustom.toastShow(context, msg, Toast.LENGTH_SHORT);
                    }
                    MainActivity.this.exitAPP();
                }

            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // System dialogs closing (for example the home or recent-apps key) reset the flag,
                // so returning to the app asks for the gesture again.
                isShowPWPWD = false;
            } else if (action.equals("xg_register_success")) {
                // The push token is uploaded only when a user is logged in and an altoken is
                // stored; otherwise registration success is ignored.
                if (!TextUtils.isEmpty(spUtils.getStringData("login_name")) && !TextUtils
                        .isEmpty(spUtils.getStringData("altoken"))) {
                    saveXgToken();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                UtilsLog.i("====", "Screen went OFF");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                UtilsLog.i("====", "Screen went ON");
            }
        }
    };

    /**
     * 显示或隐藏消息未读角标
     */
    public void msgBadgeShowOrGone(int num) {
        // A count above zero shows the dot and zero or a negative count hides it; before initView
        // has run, badge is null and the call does nothing.
        UtilsLog.e("msgBadgeShowOrGone", "num:" + num);
        if (badge != null) {
            if (num > 0) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Views are found before any fragment is shown, because changeFragment calls initWatermark and
     * initBottom, which use watermarkview and navigation.
     */
    private void initView() {
        watermarkview = (WaterMarkView) findViewById(R.id.watermarkview);
        tabs_container = findViewById(R.id.tabs_container);
        container = (ConstraintLayout) findViewById(R.id.container);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // Shift mode is turned off through the helper so every tab keeps its label and width.
        BottomNavigationViewHelper.disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The navigation's first child is its menu view; child 1 of that is the second tab, which
        // gets the unread badge.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt
                (1);//显示个数量
        // Inflated with the menu view as parent only for layout params and not attached, because
        // it is added to the item view below.
        badge = LayoutInflater.from(this).inflate(R.layout.item_main_badge, menuView, false);
        badge.setVisibility(View.GONE);
        FrameLayout.LayoutParams bl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered horizontally, then pushed 8 dp down and 15 dp right, which places the dot at
        // the icon's top-right.
        bl.gravity = Gravity.CENTER_HORIZONTAL;
        bl.topMargin = UtilsDensity.dip2px(this, 8);
        bl.leftMargin = UtilsDensity.dip2px(this, 15);
        badge.setLayoutParams(bl);
        itemView.addView(badge);
        // Both animations get listeners that set the bar's final visibility when they end.
        animationIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        initAnimListener(animationOut, false);
        initAnimListener(animationIn, true);
        // One update dialog is reused for every check; the version callback only refills its
        // message and buttons.
        dialogUpdate = new DialogUpdate(MainActivity.this, getString(R.string.version), "", "",
                "");

        // Each tab fragment is created once and reused by changeFragment, which removes and
        // re-adds it when it is shown again.
        settingFragment = new SettingFragment();
        homeFragment = new HomeNewFragment();
        bpmFragment = new BPMProcessFragment();
        phoneFragment = new PhoneFragment();
        messageFragment = new MessageFragment();
        myFragment = new MyFragment();
        // A stored sid means a session exists, so home opens directly; otherwise login is shown.
        if (!Utils.isNull(spUtils.getStringData("sid"))) {
            changeFragment(homeFragment, true);
        } else {
            changeFragment(new LoginFragment(), false);
        }

        initInterface();
    }

    /**
     * Default cancel just dismisses; the version callback sets its own handlers before showing the
     * dialog.
     */
    private void initInterface() {
        dialogUpdate.setCancelClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUpdate.dismiss();
            }
        });
    }

    /**
     * Builds the three protocol and callback pairs; none of them sends a request here.
     */
    private void initData() {

        /***
         * 获取版本
         */
        pro = new UpdateProtocol(MainActivity.this);
        // Handles the version reply: decides whether to offer an update and, on confirmation,
        // whether to download in-app or open the browser.
        callback = new IResponseCallback<DataSourceModel<UpdateModel>>() {

            @Override
            public void onSuccess(final DataSourceModel<UpdateModel> model) {
                // No prompt is shown while a process, bus reservation or HR screen is on top, so
                // those flows are not interrupted; the next check may offer it.
                String className = getVisibleFragment().getClass().getSimpleName();

                if (BPMProcessFragment.class.getSimpleName().equals(className) ||
                        BusReservationFragment.class.getSimpleName().equals(className) ||
                        HRHomeFragment.class.getSimpleName().equals(className)) {
                    return;
                }

                // An update is offered only when a download URL exists and the server version
                // number is greater than the installed one; for example server 12 against
                // installed 11 shows the dialog.
                if (!TextUtils.isEmpty(model.temp.getDOWNURL()) && model.temp
                        .getVERSIONNUMBER() > Utils.getVersion(MainActivity.this)) {
                    // Any non-zero ISFROCE hides the cancel button, so the user cannot close the
                    // dialog without updating.
                    if (model.temp.getISFROCE() != 0) {
                        dialogUpdate.setCancleBtnGono();
                    }
                    dialogUpdate.setMessage(model.temp.getVERSIONDESCRIBE());
                    // The OK handler captures this reply's model, so a later reply replaces the
                    // handler with its own data.
                    dialogUpdate.setOKClick(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //APP内更新
                            if (!TextUtils.isEmpty(model.temp.getDOWNURL()) && model.temp
                                    .getDOWNURL().endsWith(".apk")) {
                                // Buttons are hidden and the OK handler cleared so one download
                                // cannot be started twice while the first one runs.
                                dialogUpdate.setButtonGone();
                                // File is used only to take the last path segment of the URL as
                                // the saved file name.
                                File file = new File(model.temp.getDOWNURL());
                                UtilsLog.e("downUrl", "file.getName =============:  " + file
                                        .getName());
                                dialogUpdate.setOKClick(null);
                                String appName = file.getName();
                                // A blank name or one without .apk gets a name built from the
                                // version, for example ApprovalApp_12.apk.
                                if (TextUtils.isEmpty(appName) || !TextUtils.isEmpty(appName) &&
                                        !appName.endsWith(".apk")) {//地址不合法的情况
                                    appName = "ApprovalApp_" + model.temp.getVERSIONNUMBER() +
                                            ".apk";
                                }
                                UtilsLog.e("downUrl", "file.getName =============:  " + file
                                        .getName());
                                downloadAPk(model.temp.getDOWNURL(), appName, model.temp
                                        .getISFROCE() == 1);
                            } else {//APP跳转：
                                // A URL that does not end in .apk is opened in the browser instead
                                // of being downloaded.
                                goApkHtml();
                                dialogUpdate.dismiss();
                            }
                        }
                    });
                    dialogUpdate.setCancelClick(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogUpdate.dismiss();
                        }
                    });

                    // Not cancelable, so back or an outside tap cannot dismiss it; only its
                    // buttons or the download callbacks close it.
                    dialogUpdate.setCanclable(false);
                    dialogUpdate.show();
                    // A numeric size is treated as megabytes and scaled by 1000 * 1024; for
                    // example "12.5" becomes 12,800,000 bytes, used for progress when the download
                    // reports no total.
                    if (Utils.isDouble(model.temp.getVERSIONSIZE())) {
                        versionSize = Float.valueOf(model.temp.getVERSIONSIZE());
                        versionSize = versionSize * 1000 * 1024;
                    }
                } else {
                    // Only a manual check (getUpdateData(true)) tells the user they are current;
                    // the automatic check stays silent.
                    if (showToastVersion) {
                        ToastCustom.toastShow(MainActivity.this, getString(R.string
                                .no_new_version), Toast.LENGTH_SHORT);
                    }
                }

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                UtilsLog.d("版本数据获取失败");
            }
        };

        /***
         * 上传信鸽token
         */
        xgPro = new XgProtocol(MainActivity.this);
        // Both outcomes hide the shared loading dialog; the reply is not used further.
        xgCallBack = new IResponseCallback<DataSourceModel<UserModel>>() {
            @Override
            public void onSuccess(DataSourceModel<UserModel> data) {
                //成功
                LoadingD.hideDialog();
            }


            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                LoadingD.hideDialog();
            }
        };

        /***
         * 在线时长
         */
        statisticsPro = new StatisticsProtocol(MainActivity.this);
        // The statistics reply is only logged; a failure is ignored and nothing is retried.
        statisticsCB = new IResponseCallback<DataSourceModel<String>>() {
            @Override
            public void onSuccess(DataSourceModel<String> data) {
                UtilsLog.d("====" + data);
                //统计成功
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
            }
        };
    }

    /**
     * Fallback used whenever in-app download is not possible or fails.
     */
    private void goApkHtml() {
        goHtml("https://download.example/");
    }

    /**
     * Leaves it to the system to pick the app that handles an ACTION_VIEW intent for this URI.
     */
    private void goHtml(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * 下载APP,直接更新 ISFROCE:是否需要强制更新 0:否 1:是
     */
    private void downloadAPk(String url, String fileName, boolean isForce) {
        // Saved under FILE_PATH0 with the chosen name; the same path is checked and then installed
        // or deleted in completed.
        final String filePath = FILE_PATH0 + File.separator + fileName;
        UtilsLog.e("downloadAPk", "downloadAPk :" + filePath);
        // FileDownloader runs the download off the main thread and calls the listener below;
        // progress is drawn only while the update dialog is still showing.
        FileDownloader.getImpl()
                .create(url)
                .setPath(filePath)
                .setListener(new FileDownloadListener() {
                                 @Override
                                 protected void pending(BaseDownloadTask task, int soFarBytes,
                                                         int totalBytes) {

                                 }

                                 @Override
                                 protected void progress(BaseDownloadTask task, int soFarBytes,
                                                         int totalBytes) {
                                     if (dialogUpdate.isShowing()) {
                                         UtilsLog.e("downloadAPk", "soFarBytes :" + soFarBytes +
                                                 "  totalBytes:" + totalBytes);
                                         // With a real total the percentage is soFar * 100 / total
                                         // computed in long, so a large file cannot overflow int;
                                         // for example 5,000,000 of 20,000,000 gives 25.
                                         if (totalBytes > 10) {
                                             dialogUpdate.setProgress((int) (soFarBytes * 100L /
                                                     totalBytes), 0, soFarBytes, totalBytes);
                                         } else {
                                             // Without a total, progress is measured against
                                             // versionSize and capped 2000 bytes short of it, so
                                             // the bar stays just under 100% until completed; for
                                             // 12,800,000 the cap is 12,798,000, about 99.98%.
                                             if (soFarBytes > (int) (versionSize - 2000f)) {
                                                 soFarBytes = (int) (versionSize - 2000f);
                                             }
                                             dialogUpdate.setProgress((soFarBytes * 100 /
                                                     versionSize), 0, soFarBytes, (int)
                                                     versionSize);
                                         }
                                     }
                                 }

                                 // Installs only an archive whose package name and signatures
                                 // match this app; any other file is deleted and the user is sent
                                 // to the browser page.
                                 @Override
                                 protected void completed(BaseDownloadTask task) {
                                     if (dialogUpdate != null) {
                                         dialogUpdate.cancel();
                                     }
                                     if (isOwnPackageArchive(filePath)) {
                                         ApkUpdateUtils.startInstall(MainActivity.this, filePath);
                                         ToastCustom.toastShow(MainActivity.this, "下载成功！", Toast
                                                 .LENGTH_SHORT);
                                     } else {
                                         new File(filePath).delete();
                                         ToastCustom.toastShow(MainActivity.this, "下载出错！", Toast
                                                 .LENGTH_SHORT);
                                         goApkHtml();
                                     }
                                 }

                                 @Override
                                 protected void paused(BaseDownloadTask task, int soFarBytes, int
                                         totalBytes) {

                                 }

                                 // A failed download is toasted; the browser page opens only if
                                 // the dialog was still up, so a closed dialog does not start a
                                 // browser.
                                 @Override
                                 protected void error(BaseDownloadTask task, Throwable e) {
                                     ToastCustom.toastShow(MainActivity.this, "下载出错！", Toast
                                             .LENGTH_SHORT);
                                     if (dialogUpdate != null) {
                                         if (dialogUpdate.isShowing()) {
                                             dialogUpdate.cancel();
                                             goApkHtml();
                                         }
                                     }
                                 }

                                 // Handled like error, but without a toast.
                                 @Override
                                 protected void warn(BaseDownloadTask task) {
                                     if (dialogUpdate != null) {
                                         if (dialogUpdate.isShowing()) {
                                             dialogUpdate.cancel();
                                             goApkHtml();
                                         }
                                     }
                                 }
                             }
                ).start();
    }

    /**
     * Shows a fragment on top: an already added instance is removed and added again so it becomes
     * the top entry once, and listFragment is kept in the same order.
     */
    public void changeFragment(BaseFragment fragment, boolean... init) {
        // Orientation is forced to portrait before the null check, so even a null call has that
        // effect.
        changeScreen();
        if (fragment == null) return;
        fTransaction = manager.beginTransaction();
        // With targetSdk 28 the manager would merge a remove and add of the same fragment into
        // nothing; kept in order, a fragment shown again runs onResume again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) fTransaction.setReorderingAllowed(false);
        // Removing it from listFragment as well keeps the list free of duplicates before it is
        // inserted at index 0 again.
        if (fragment.isAdded()) {
            UtilsLog.e("changeFragment", "============================== ");
            fTransaction.remove(fragment);
            listFragment.remove(fragment);
        }
        fTransaction.setCustomAnimations(R.animator.fragment_in, R.animator.fragment_out, R
                .animator.fragment_in, R.animator.fragment_out);
        // Every change goes on the back stack, so backFragment's pop undoes exactly one
        // changeFragment.
        fTransaction.addToBackStack(null);
        fTransaction.add(R.id.tabs_container, fragment);
        // Allowing state loss lets a change made after onSaveInstanceState commit without
        // throwing; that change may be lost if the activity is recreated.
        fTransaction.commitAllowingStateLoss();
        // Index 0 is the top; getVisibleFragment reads it, so watermark and bottom bar below
        // follow the new fragment.
        listFragment.add(0, fragment);
        initWatermark(fragment);
        initBottom();
    }

    /***
     * 清空fragment
     */
    public void clearFragment() {
        try {
            // Pops every back-stack entry and runs the pops at once so the next transaction starts
            // from an empty stack; listFragment is not touched here.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            UtilsLog.e("HomeFragment", "clearFragment E：" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void backFragment() {
        // The immediate pop finishes before the list head is dropped, so the FragmentManager and
        // listFragment agree when initBottom reads the list.
        getFragmentManager().popBackStackImmediate();
        if (listFragment.size() > 0) {
            // An empty list is left alone, so extra back calls cannot throw.
            listFragment.remove(0);
        }
        initBottom();
        changeScreen();
    }

    public void changeScreen() {
        int ori = getResources().getConfiguration().orientation; //获取屏幕方向
        // Only landscape is changed, to portrait; portrait is left as is and only logged.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            UtilsLog.d("==横屏==");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            UtilsLog.d("==竖屏==");
        }
    }

    /**
     * With an empty list nothing changes; otherwise the bar is visible only on the home, my, phone
     * and message screens, and hidden on login and every other screen.
     */
    private void initBottom() {
        if (getVisibleFragment() != null) {
            String currentFraName = getVisibleFragment().getClass().getSimpleName();
            if (HomeNewFragment.class.getSimpleName().equals(currentFraName) || MyFragment
                    .class.getSimpleName().equals(currentFraName) || PhoneFragment.class
                    .getSimpleName().equals(currentFraName) || MessageFragment.class
                    .getSimpleName().equals(currentFraName)) {
                controlBottom(true);
            } else {
                controlBottom(false);
            }
        }
    }

    private void initWatermark(BaseFragment fragment) {
        // The watermark text is the stored login name, so it changes after a login without any
        // other call.
        watermarkview.setLeanValue(330, spUtils.getStringData("login_name"));
        // Login hides the watermark; every other screen shows it.
        if (fragment.getClass().getSimpleName().equals(LoginFragment.class.getSimpleName())) {
            watermarkview.setVisibility(View.GONE);
        } else {
            watermarkview.setVisibility(View.VISIBLE);
        }
    }

    private class DownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... classUrl) {
            /*下面运行在子线程中*/
            HttpDownloader downloader = new HttpDownloader();
            String result = downloader.downLoadFromUrl(classUrl[0], classUrl[1], classUrl[2], handler, "");
            return result + "/" + classUrl[1];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            /*
             * 更新到UI线程中来
             */
            UtilsLog.d("url===" + result);
            if (isOwnPackageArchive(result)) {
                ApkUpdateUtils.startInstall(MainActivity.this, result);
            }
        }
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean isOwnPackageArchive(String path) {
        // Reads the archive's package info with signatures and compares it to the installed app;
        // any exception counts as a mismatch.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            // A file that cannot be parsed or belongs to another package is rejected before
            // signatures are read.
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures must be present and equal element by element in the same order; an
            // archive without signatures never passes.
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the top of listFragment rather than asking the FragmentManager; callers must handle
     * null when nothing has been shown.
     */
    private Fragment getVisibleFragment() {
        if (listFragment.size() > 0) {
            return listFragment.get(0);
        }
        return null;
    }

    /**
     * Sets the visibility at once without the animations prepared in initView.
     */
    public void controlBottom(boolean show) {
        navigation.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds URLs first so the check goes to the host for the current network flag; show decides
     * whether a current version is announced.
     */
    public void getUpdateData(boolean show) {
        initSERVERURL();
        showToastVersion = show;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platForm", "ANDROID");
            jsonObject.put("deviceInfo", Utils.getDeviceBrandSysInfo());
            jsonObject.put("client", "android");
            jsonObject.put("version", "" + Utils.getVersion(MainActivity.this));
            // Spaces are removed from the login name; if building the JSON throws, the fields
            // added so far are still sent.
            jsonObject.put("AD", spUtils.getStringData("login_name").replace(" ", ""));
        } catch (Exception ignored) {
        }
        // The reply goes to the callback built in initData, which may show the update dialog.
        pro.getData(Request.Method.POST, SERVER_URL_VERSION, jsonObject, callback);
    }

    /**
     * 上传推送token
     */
    private void saveXgToken() {
        // All three helpers must exist, so a call before initData sends nothing.
        JSONObject jsonObject = new JSONObject();
        UtilsLog.d("====", "注册推送成功后提交");
        if (spUtils != null && xgPro != null && xgCallBack != null) {
            try {
                jsonObject.put("AD", spUtils.getStringData("login_name").replace(" ", ""));
                jsonObject.put("DID", Utils.getDID(MainActivity.this));
                // Both token fields are filled from the same altoken preference.
                jsonObject.put("XGToken", "" + spUtils.getStringData("altoken"));
                jsonObject.put("ALToken", "" + spUtils.getStringData("altoken"));
            } catch (Exception ignored) {
            }
            xgPro.getData(Request.Method.POST, saveXgTokenUrl(), jsonObject, xgCallBack);
        }

    }

    /**
     * Sends one session record from the open time saved in onResume to the close time saved in
     * onPause.
     */
    private void getStatistics() {
        initSERVERURL();
        JSONObject jsonObject = new JSONObject();
        String startTime = spUtils.getStringData("open_app_time");
        String endTime = spUtils.getStringData("close_app_time");
        // Nothing is sent without both times and a logged-in name; unlike the other requests, the
        // name is sent with its spaces.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty
                (spUtils.getStringData("login_name"))) {
            try {
                jsonObject.put("AD", spUtils.getStringData("login_name"));
                jsonObject.put("startTime", spUtils.getStringData("open_app_time"));
                jsonObject.put("endTime", spUtils.getStringData("close_app_time"));
                jsonObject.put("DID", Utils.getDID(MainActivity.this));
            } catch (Exception ignored) {
            }
            statisticsPro.getData(Request.Method.POST, SERVER_URL_DURATIONTIME, jsonObject, statisticsCB);
        }
    }

    public void exitAPP() {
        // Clearing preferences first removes sid and login name, so later URL, token and lock
        // checks act as logged out.
        spUtils.clearData();

        clearFragment();
        clickIndex = 0;

        // The first tab is checked so the bar is back on home when it reappears after the next
        // login.
        navigation.getMenu().getItem(0).setChecked(true);
        changeFragment(new LoginFragment(), false);
    }

    public void goHomeFragment() {
        // The static flag is set before the home fragment is re-added, for that fragment to read
        // when it is shown.
        HomeNewFragment.forceRefresh = true;
        changeFragment(homeFragment, false);
    }

    /**
     * The listener only sets final visibility at the end; start and repeat are ignored.
     */
    private void initAnimListener(Animation anim, final boolean show) {
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navigation.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Each URL getter below first calls initSERVERURL, so a change to the stored NETLINE flag
     * applies to the next URL returned without a restart.
     */
    public String getLoginUrl() {
        initSERVERURL();
        return SERVER_URL_LOGIN;
    }

    public String getLoginUrlPre() {
        initSERVERURL();
        return SERVER_URL_LOGIN_PRE;
    }

    public String getWorkUrl() {
        initSERVERURL();
        return SERVER_URL_WORK;
    }

    public String getVersionUrl() {
        initSERVERURL();
        return SERVER_URL_VERSION;
    }


    public String getDetailUrl() {
        initSERVERURL();
        return SERVER_URL_DETAIL;
    }

    public String getMessageUrl() {
        initSERVERURL();
        return SERVER_URL_MESSAGE;
    }

    public String getHRBatchUrl() {
        initSERVERURL();
        return SERVER_URL_HRBATCH;
    }

    public String getHRProcessUrl() {
        initSERVERURL();
        return SERVER_URL_HRPROCESS;
    }

    public String getHRHomeUrl() {
        initSERVERURL();
        return SERVER_URL_HRHOME;
    }

    public String getHomeDataUrl() {
        initSERVERURL();
        return SERVER_URL_HOMEDATA;
    }

    public String getHomeDataNewUrl() {
        initSERVERURL();
        return SERVER_URL_HOMEDATA_NEW;
    }

    /**
     * This URL, the travel one and the EMT schedule one are fixed and not rebuilt by
     * initSERVERURL, so the network flag has no effect on them.
     */
    public String getElearningUrl() {
        initSERVERURL();
        return SERVER_URL_ELEARNING;
    }

    public String getTravelUrl() {
        initSERVERURL();
        return SERVER_URL_CHAILV;
    }

    public String getElearningUrlOnLine() {
        initSERVERURL();
        return SERVER_URL_ELEARNING_ONLINE;
    }

    public String getTravelUrlOnLine() {
        initSERVERURL();
        return SERVER_URL_TRAVEL_ONLINE;
    }


    public String getStartKeyUrl() {
        initSERVERURL();
        return SERVER_URL_START_KEY_URL;
    }

    public String getEMTUrl() {
        initSERVERURL();
        return SERVER_URL_EMT;
    }

    public String getEMTIMPURGEUrl() {
        initSERVERURL();
        return SERVER_URL_IMP_URGE;
    }

    public String getEMTLISTUrl() {
        initSERVERURL();
        return SERVER_URL_EMT_LIST;
    }

    public String getEMTTASKFAVORLLISTUrl() {
        initSERVERURL();
        return SERVER_URL_EMTTASKFAVORL_LIST;
    }

    public String getEMTComment() {
        initSERVERURL();
        return SERVER_URL_EMT_COMMENT;
    }

    public String getEMTSCHEDULEUrl() {
        initSERVERURL();
        return SERVER_URL_EMT_SCHEDULE;
    }

    public String getBusSiteListUrl() {//获取城际巴士路线列表
        initSERVERURL();
        return SERVER_URL_BUS_SITE_LIST;
    }

    public String getBusDepartureListUrl() {//获取城际巴士某路线某日发车时间地点
        initSERVERURL();
        return SERVER_URL_BUS_DEPARTURE_LIST;
    }

    public String getBusListUrl() {//获取用户预定 某路线某日 车位
        initSERVERURL();
        return SERVER_URL_BUS_LIST;
    }

    public String getBusBookUrl() {//用户预订某路 车位
        initSERVERURL();
        return SERVER_URL_BUS_BOOK;
    }

    public String getBusOrderListUrl() {//我的巴士预订单
        initSERVERURL();
        return SERVER_URL_BUS_ORDER_LIST;
    }

    public String getBusCancelUrl() {//取消我的巴士预订
        initSERVERURL();
        return SERVER_URL_BUS_CANCEL;
    }

    public String getBUS_QBN() {
        initSERVERURL();
        return SERVER_URL_BUS_QBN;
    }

    public String saveXgTokenUrl() {
        initSERVERURL();
        return SERVER_URL_XGTOKEN;
    }

    public String getAdPwdSetUrl() {
        initSERVERURL();
        return SERVER_URL_SET_AD_PWD;
    }

    public String getChangPhoneUrl() {
        initSERVERURL();
        return SERVER_URL_CHANG_PHONE_DEVICE;
    }

    public String getChangPhoneLoginUrl() {
        initSERVERURL();
        return SERVER_URL_CHANG_PHONE_DEVICE_LOGIN;
    }

    /**
     * 切换网络
     */
    private void initSERVERURL() {
        // Reads NETLINE on each call: false selects BASEURLLT and true selects BASEURLDX, and
        // every DMZ and detail endpoint is rebuilt from that host.
        boolean netline = spUtils.getBooleanData("NETLINE");
        UtilsLog.e("initSERVERURL", "==================== " + netline);

        // The static DMZ prefix is reassigned first because every endpoint below, including the
        // static EMT ones, is built from it.
        SERVER_URL_DMZ = (!netline ? BASEURLLT : BASEURLDX) + PORT10;
        SERVER_URL_DETAIL = (!netline ? BASEURLLT : BASEURLDX) + PORT80;
        SERVER_URL_LOGIN = SERVER_URL_DMZ + "Verification/NewLogin?";
        SERVER_URL_LOGIN_PRE = SERVER_URL_DMZ + "/Verification/PreLogin?";
        SERVER_URL_XGTOKEN = SERVER_URL_DMZ + "Verification/updateXGToken?";
        SERVER_URL_WORK = SERVER_URL_DMZ + "Route/workTask?";
        SERVER_URL_VERSION = SERVER_URL_DMZ + "Verification/getVersion?";
        SERVER_URL_ELEARNING_ONLINE = SERVER_URL_DMZ + "Route/eLearningURL?";
        SERVER_URL_TRAVEL_ONLINE = SERVER_URL_DMZ + "Route/iTravelURL?";
        SERVER_URL_HOMEDATA = SERVER_URL_DMZ + "Route/getHomeNoticeImg?";
        SERVER_URL_HOMEDATA_NEW = SERVER_URL_DMZ + "MEAP/getHomeNoticeImg?";
        SERVER_URL_HRHOME = SERVER_URL_DMZ + "Route/getHRToDoList?";
        SERVER_URL_HRPROCESS = SERVER_URL_DMZ + "Route/workTask?";
        SERVER_URL_HRBATCH = SERVER_URL_DMZ + "Route/HRPassAll?";
        SERVER_URL_MESSAGE = SERVER_URL_DMZ + "Route/getPlatFormMessage?";
        SERVER_URL_EMT = SERVER_URL_DMZ + "Route/EMTTASKProcess?";
        SERVER_URL_IMP_URGE = SERVER_URL_DMZ + "Route/EMTTASKurgeProcess?";
        SERVER_URL_EMT_LIST = SERVER_URL_DMZ + "Route/EMTTASKList?";
        SERVER_URL_EMTTASKFAVORL_LIST = SERVER_URL_DMZ + "Route/EMTTASKFAVORList?";
        SERVER_URL_EMT_COMMENT = SERVER_URL_DMZ + "Route/EMTTASKaddNodes?";
        SERVER_URL_BUS_SITE_LIST = SERVER_URL_DMZ + "Route/CityBusSiteList?";
        SERVER_URL_BUS_DEPARTURE_LIST = SERVER_URL_DMZ + "Route/CoachDepartureList?";
        SERVER_URL_BUS_LIST = SERVER_URL_DMZ + "Route/BookBusList?";
        SERVER_URL_BUS_BOOK = SERVER_URL_DMZ + "Route/BookBus?";
        SERVER_URL_BUS_QBN = SERVER_URL_DMZ + "Route/CityBusSiteList?";
        SERVER_URL_BUS_ORDER_LIST = SERVER_URL_DMZ + "Route/BusOrderList?";
        SERVER_URL_BUS_CANCEL = SERVER_URL_DMZ + "Route/BusCancle?";
        SERVER_URL_DURATIONTIME = SERVER_URL_DMZ + "/Verification/appDurationTime?";
        SERVER_URL_START_KEY_URL = SERVER_URL_DMZ + "Route/startKeyURL?";
        SERVER_URL_SET_AD_PWD = SERVER_URL_DMZ + "Route/ADPWDset?";
        SERVER_URL_CHANG_PHONE_DEVICE = SERVER_URL_DMZ + "Verification/disbindOthers?";
        SERVER_URL_CHANG_PHONE_DEVICE_LOGIN = SERVER_URL_DMZ + "Verification/disbindDevice?";

        // These static EMT endpoints are rebuilt too, so other classes that read them see the
        // current host only after some getter has run.
        EMTTASKGroupList = SERVER_URL_DMZ + "Route/EMTTASKGroupList?";
        EMTTASKListByGroup = SERVER_URL_DMZ + "Route/EMTTASKListByGroup?";
        EMTTASKListMYFavor = SERVER_URL_DMZ + "Route/EMTTASKListMYFAVOR?";
        EMTAddMYFavour = SERVER_URL_DMZ + "Route/AddMYFavour?";
        EMTCancelMYFavour = SERVER_URL_DMZ + "Route/CancelMYFavour?";
    }


    /**
     * The filter takes the two app actions (logout and push registration) and three system
     * actions; onDestroy unregisters the receiver.
     */
    private void registerBroadcastReceiver() {
        //动态注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        /*
         * 设置当前BroadCastReceiver要接收的广播类型
         */
        myIntentFilter.addAction("no_login");
        // Sent after push registration succeeds; the receiver then uploads the token if a user is
        // logged in.
        myIntentFilter.addAction("xg_register_success");
        // Close-system-dialogs resets the lock flag so the gesture check runs again on return;
        // screen on and off are only logged.
        myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        myIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        myIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        /*
         * 注册当前拟定义的BroadCastReceiver: only senders holding the app's signature permission (the app itself)
         * and the system reach it
         */
        registerReceiver(mBroadcastReceiver, myIntentFilter, "com.jalvero.mobileapproval.permission.APP_BROADCAST", null);
    }

    /***
     * 初始化信鸽token
     */
    public void initXG() {
        // 注销信鸽推送
        XGPushManager.unregisterPush(MainActivity.this);

        // Push is unregistered first; the token is uploaded again only while a login name and
        // altoken are stored.
        if (!TextUtils.isEmpty(spUtils.getStringData("login_name")) && !TextUtils.isEmpty
                (spUtils.getStringData("altoken"))) {
            saveXgToken();
        }

        // Logged whether or not a token was sent.
        UtilsLog.i("====", "init cloudchannel save ===============");
    }
}
