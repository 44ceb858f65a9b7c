/*
 * Shared constants for the app: storage paths, SharedPreferences keys, table names and ids, result
 * and request codes, and intent extra names. Classes implement the interface to use these names
 * unqualified, as AlarmReceiver and AlarmService do with BUSNAME and BUSSTARTDATE. PACKAGE_NAME
 * also serves as the alarm broadcast action. The path fields are computed once, when the interface
 * is first initialized.
 */
package com.jalvero.mobileapproval.utils;

import android.os.Environment;

import com.jalvero.mobileapproval.application.MyApplication;

public interface GTConstants {
	String PROJECT = "jalvero";
	

	String ALITAIL_FOLDER = "jalvero";
	/** SD卡路径 */
	String SD_PATH0 = Environment.getExternalStorageDirectory().toString(); // 根目录
	/** 根文件路径 */
	String FILE_PATH0 = SD_PATH0 + "/" + GTConstants.PACKAGE_NAME;
	/** 缓存根路径 */
	String FILE_CACHE0 = FILE_PATH0 + "/dataCache/";

	/** 应用缓存目录 */
	String SD_PATH = MyApplication.getSelf().getCacheDir().getAbsolutePath(); // 根目录
	/** 根文件路径 */
	String FILE_PATH = SD_PATH + "/de";
	/** 缓存根路径 */
	String FILE_CACHE = FILE_PATH + "/dC/";
	/** 缓存图片 */
	String IMAGE_CACHE = FILE_PATH + "/imgCache/";

	/** 包名 */
	String PACKAGE_NAME = "com.jalvero.mobileapproval";

	/* SharedPreferences key */
	String TAG = "====";
	// SharedPreferences
	String APP_DATA = "JALVERO_APP_DATA";// 手机存储信息

	String KEY = "YOUR_16_BYTE_KEY";
	String LOGIN_NAME = "login_name";// 登录的用户名
	String XGTOKEN = "xgtoken";
	String ADNAME = "ADName";// AD域登录用户名
	String DID = "device_Id";// DID
	String AL_TOKEN = "altoken";// ALToken
	String TOKEN = "token";// 手机的TOKEN
	String SID = "sid";// 手机的SID
	String UID = "uid";// 登录用户的UID

	String LOGIN_PWD = "login_pwd";// 登录的密码
	String LOGIN_FIRST = "login_user_fly";// 第一次登录
	String LOGIN_ERROR = "login_error";
	String LOGIN_DEVICEERROR = "000005";// 提示设备错误标记
	String LOGIN_ACCOUNT_ERROR = "login_account_error";// 第一次登录时帐号密码错误
	String LOGIN_DEVICE_ERROR = "login_device_error";// 第一次登录时设备错误
	String SP_LOGIN_DAY = "login_day";// 登录时间
	String LOGIN_OVERDUE = "000002";// Token过期

	String HOME_DATA = "home_data";// 首页信息
	String HOME_DATA_NEW = "home_data_new";// 首页新建审批信息

	String SHOWPRIVATEPWD = "SHOWPWD";

	String LOGIN_PWD_SHOW = "LONG_PWD_SHOW";

	String PRE_READ_INDEX = "PreReadIndex";

	String OPENPUSH = "open_push";// 推送的key
	String PUSHBACKSTAGE = "push_backstage";// 后台运行

	String OPENSOUND = "open_sound";// 打开声音
	String OPENVIBRATE = "open_vibrate";// 打开震动

	String CANFINGER = "CANFINGER";// 手机是否支持指纹
	String GET_DATA = "getdata";// 缓存
	String NETLINE = "NETLINE";// 联网

	String ACTION_REFRESH = "refresh";
	String OPEN_APP_TIME = "open_app_time";
	String CLOSE_APP_TIME = "close_app_time";

	int REQUEST_EXTERNAL_STORAGE = 1;

	int NETWORK_MOBILE = 3;
	int NETWORK_WIFI = 2;
	int NETWORK_NONE = 1;

	/**
	 * Result codes run from 1000 to 1006 when taken together with those below.
	 */
	int RESULT_CODE_ACCOUNT_ERROR = 1004;
	int RESULT_CODE_DEVICE_ERROR = 1005;
	int RESULT_CODE_ACCOUNT_DEVICE_ERROR = 1006;

	// 成功
	int RESULT_CODE_SUCCESS = 1000;
	// 没有登录
	int RESULT_CODE_NO_LOGIN = 1001;
	// 没有用户
	int RESULT_CODE_NO_USER = 1002;
	// 密碼错误/帐号密码错误
	int RESULT_CODE_PWD_ERROR = 1003;

	/**
	 * Has the same value as RESULT_CODE_NO_LOGIN, so the two cannot both be case labels in one
	 * switch.
	 */
	int SCAN_CODE = 1001;
	int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1007;
	//注册字段
	String SP_REGISTER_TIME = "register_time";
	String SP_FORGET_PSW_TIME = "forget_psw_time";
	String SP_REGISTER_LEFT_TIMING = "register_left_timing";
	String SP_FORGET_PSW_LEFT_TIMING = "forget_psw_left_timing";
	//字段
	String SP_WELCOME = "welcome";
	String SP_UPDATE = "update";

	/** 表 */
	String USER_TABLE_ID = "1000";// 用户
	String PRIVATE_PWD_TABLE_ID = "1001";// 私信密码
	String JSON_TABLE_ID = "1002";// 缓存信息

	String USER_TABLE = "userTable";// 用户
	String PRIVATE_PWD_TABLE = "privatePWDTable";// 私信密码
	String JSON_TABLE = "jsonTable";// 缓存信息
	String PHONE_TABLE = "phoneTable";// 通讯录缓存
	String PHONE_GROUP_TABLE = "phoneGroup";// 通讯录缓存group

	String WRONG_CODE = "111111";
	String WRONG_CODE_6 = "666666";

	int OFFSETWIDTH = 300;
	int OFFSETHEIGHT = 30;

	//手势密码
	String GESTRUE_PWD_KEY = "gestrue_pwd_key";
	String GESTRUE_IS_LIVE = "gestrue_is_live";
	String GESTRUE_HAS_INPUT_PWD = "gestrue_has_input_pwd";

	//常用点击量 接口数据 换肤主页等
	String TAB_TYPE = "tab_type";
	String POPACTION = "com.jalvero.popstack";

	String MESSAGE_READED = "message_is_readed";

	int PHOTO_PICKED_WITH_DATA = 3021;
	int CAMERA_WITH_DATA = 3023;

	int CAMERA_WITH_DATA_ZOOM = 3025;

	int WEBVIEW_TYPE = 10000;

	String FILENAME = "dG";
	String MESSAG_NUM = "messageNum";
	/**
	 * Intent extra keys for the bus alarm: AlarmService reads both and passes BUSNAME on to
	 * AlarmReceiver.
	 */
	String BUSNAME = "busName";
	String BUSSTARTDATE = "busStartDate";
}
