/*
 * Hosts a WebView screen inside the app's fragment navigation: it loads a web page or inline HTML,
 * lets the page talk to native code, and routes special links, downloads, dialogs, location
 * requests and full-screen video to native handling. Callers pass the title, URL, index, start key
 * and preview flag through setData before the view is built, because initViews reads the URL and
 * start key straight away and then loads the page. MWebViewClient intercepts navigation and sets
 * the header title, InsideWebChromeClient handles progress, JavaScript dialogs, geolocation and
 * custom views, and both JavaScript confirms and location prompts go through askUser. When the
 * view is destroyed, the cache, cookies and cached files are wiped and the refresh listener is
 * told the fragment's index.
 */
package com.jalvero.mobileapproval.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.http.HttpDownloader;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsFile;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.view.DialogCustom;
import com.jalvero.mobileapproval.view.ToastCustom;

import java.io.File;
import java.util.HashMap;

public class WebViewFragment extends BaseFragment implements OnClickListener {
    private WebView webview;
    private Button btn_ok, btn_cancle;
    private ProgressBar progressbar;
    private WebSettings settings;
    private String url;

    private HttpDownloader downloader;
    private String token = "";
    private String mTitle = "";
    private String startKey = "";
    private String preview = "";
    private WebAppInterface appInterface;
    private TextView tvTitle;
    private RelativeLayout rl_content;
    private FrameLayout videoFullView;
    private boolean showBtn = false;
    /**
     * Used two ways: loadUrl renders non-http content only when this equals WEBVIEW_TYPE, and
     * onDestroyView passes it back to the refresh listener.
     */
    private int myIndex = 0;
    /**
     * Optional; when set, it is called once from onDestroyView with myIndex.
     */
    private ViewOnRefresh viewOnRefresh;

    public void setViewRefresh(ViewOnRefresh viewRefresh) {
        this.viewOnRefresh = viewRefresh;
    }

    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void initView(View view) {
        initViews(view);
        UtilsLog.e("initView", "WebViewFragment===================");
        setRightClose(view);
    }


    /**
     * Steps back through the page history first, and only leaves the fragment once the WebView has
     * nothing to go back to.
     */
    public void back() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            mActivity.backFragment();
        }
    }

    /**
     * The close icon skips the page history and leaves the fragment at once, unlike the back text,
     * which calls back().
     */
    private void setRightClose(View view) {
        ImageView imageViewClose = (ImageView) view
                .findViewById(R.id.iv_right);
        imageViewClose.setVisibility(View.VISIBLE);
        imageViewClose.setImageResource(R.drawable.img_web_close);
        imageViewClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.backFragment();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getData() {

    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle == null) {
            return;
        }
        tvTitle.setText(mTitle);
        // Kept so that onPageFinished can later replace the header text with the loaded page's own
        // title.
        this.tvTitle = tvTitle;
    }

    @Override
    protected void setBack(TextView tvBack) {
        if (tvBack == null) {
            return;
        }
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView() while the WebView is still in place; cookies are
        // cleared for the whole app, not just this page.
        clearCache();
        removeCookie(mActivity);
        UtilsFile.deleteFile(new File(FILE_CACHE));
        super.onDestroyView();
        if (viewOnRefresh != null) {
            // Called after teardown, so the listener sees the index of the screen that just
            // closed.
            viewOnRefresh.onRefresh(myIndex);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_ok) {
            // These javascript: URLs call functions that the loaded page must define; if the page
            // lacks them, nothing happens on the native side.
            webview.loadUrl("javascript:mobileCommit()");
        } else if (v == btn_cancle) {
            webview.loadUrl("javascript:mobileCancle()");
        } else if (v == tv_back) {
            back();
        }
    }

    /**
     * Must be called before the view is created, because initViews reads url and startKey without
     * a null check.
     */
    public void setData(String mtitle, String url, boolean show, int index, String startKey, String preview) {
        this.mTitle = mtitle;
        this.url = url;
        this.showBtn = show;
        this.myIndex = index;
        this.startKey = startKey;
        this.preview = preview;
    }

    private void initViews(View v) {
        downloader = new HttpDownloader();
        rl_content = (RelativeLayout) v.findViewById(R.id.rl_content);
        progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
        btn_ok = (Button) v.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_cancle = (Button) v.findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(this);
        webview = (WebView) v.findViewById(R.id.webview);
        videoFullView = (FrameLayout) v.findViewById(R.id.video_full_play);
        // Clearing first also empties the history, so canGoBack() is false until the first
        // navigation and back() then leaves the fragment.
        clearCache();
        this.settings = webview.getSettings();
        // 开启JavaScript支持
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        settings.setDatabaseEnabled(true);// 开启 database storage API 功能
        // 设置支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setGeolocationEnabled(true);// 启用地理定位

        webview.setInitialScale(100);
        // The URL check runs first, so a URL containing this fragment keeps the default agent plus
        // a suffix even when startKey contains "BPM".
        if (url.contains("coremail/hxphone")) {
            settings.setUserAgentString(settings.getUserAgentString() + " hxphone/4.0");
        } else if (startKey.contains("BPM")) {
            settings.setUserAgentString("Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.1.6) Gecko/20091201 Firefox/57.0.2'");
        }
        UtilsLog.d("UserAgentString ===  " + settings.getUserAgentString());
        appInterface = new WebAppInterface();
        // The page can reach WebAppInterface as the global object "android", for example calling
        // android.getToken().
        webview.addJavascriptInterface(appInterface, "android");

        webview.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(final String downloadUrl, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                UtilsLog.d("onDownloadStart ===  url1: " + downloadUrl);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String extension = mime.getExtensionFromMimeType(mimetype);
                UtilsLog.d("onDownloadStart ===  extension: " + extension);
                // Everything from "&lastModified" onward is dropped; for example
                // "f?id=7&lastModified=99&v=2" becomes "f?id=7". Cookies are then looked up for
                // the shortened URL.
                String url = downloadUrl;
                if (url != null && url.contains("&lastModified")) {
                    url = url.substring(0, url.indexOf("&lastModified"));
                }
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);

                // Files open only when preview is exactly "Y" and FileDisplayFragment accepts the
                // MIME type; the extension is only logged.
                if (!TextUtils.isEmpty(preview) && preview.equals("Y")) {
                    if (FileDisplayFragment.judgeFileType(mimetype)) {
                        FileDisplayFragment fragment = new FileDisplayFragment();
                        fragment.setFilePath(url);
                        fragment.setMimeType(mimetype, cookies);
                        mActivity.changeFragment(fragment);
                    } else {
                        ToastCustom.show(mActivity, mActivity.getString(R.string.file_prompt));
                        UtilsLog.d("onDownloadStart ===  extension: " + extension + mActivity.getString(R.string.file_prompt));
                    }
                } else {
                    ToastCustom.show(mActivity, mActivity.getString(R.string.file_prompt1));
                }
            }
        });

        webview.setWebChromeClient(new InsideWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any lower value shows it again, so a new load after a
                // finished one brings the bar back.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    if (progressbar.getVisibility() == View.GONE)
                        progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
            }

            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                UtilsLog.e("onJsAlert ", "onJsAlert===================" + message);
                ToastCustom.toastShow(mActivity, message, Toast.LENGTH_SHORT);
                // Confirming at once lets the script continue right away, and returning true stops
                // the WebView from showing its own alert dialog.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // the page goes on only once the user answers
                askUser(message, new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean ok) {
                        if (ok) {
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                });
                // Returning true tells the WebView that the JsResult is handled here; the script
                // stays blocked until askUser's callback confirms or cancels it.
                return true;
            }
        });

        webview.setWebViewClient(new MWebViewClient());
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops the WebView's default long-press handling, such
                // as text selection.
                return true;
            }
        });
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);

        // A title containing this text forces landscape and hides the included header bar; every
        // other title shows the header.
        if (mTitle != null && mTitle.contains("日历")) {
            UtilsLog.d("mTitle===" + mTitle);
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            v.findViewById(R.id.include).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.include).setVisibility(View.VISIBLE);
        }
        loadUrl(url);
    }

    private void removeCookie(Context context) {
        // createInstance must come before CookieSyncManager.getInstance(), which fails if no
        // instance was created, and sync() flushes the removal.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    private void clearCache() {
        webview.clearView();
        webview.clearSslPreferences();
        webview.clearMatches();
        webview.clearHistory();
        webview.clearFormData();
        webview.clearCache(true);
        webview.clearDisappearingChildren();
    }

    /**
     * Also records the address in url, so later loads done through this method update that field.
     * "http" as a prefix also covers https.
     */
    private void loadUrl(String strurl) {
        url = strurl;
        if (strurl != null && strurl.startsWith("http")) {
            webview.loadUrl(strurl);
        } else {
            // Non-http content is rendered as inline HTML only for this index
            if (myIndex == WEBVIEW_TYPE) {
                webview.loadDataWithBaseURL(null, strurl, "text/html", "UTF-8",
                        null);
            }
        }
        UtilsLog.d("====", "== webview url==" + url);
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface() {
        }

        @JavascriptInterface
        public String getToken() {
            // Returns the token field, which is an empty string unless something else sets it.
            return token;
        }


        @JavascriptInterface
        public void refreshCarNum() {

        }

        @JavascriptInterface
        public void closeWeb() {
            // JavaScript interface methods run on a WebView background thread, so the fragment
            // change is posted to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.backFragment();
                }
            });
        }

        @JavascriptInterface
        public void success() {

        }

        @JavascriptInterface
        public void done() {

        }
    }

    private class MWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            UtilsLog.e("shouldOverrideUrlLoading", "url=======================" + url);
            try {
                // Only these two schemes are passed to another app. If no app can handle them,
                // startActivity throws, and returning false hands the URL back to the WebView.
                if (url.startsWith("weixin://") // 微信
                        || url.startsWith("alipays://") // 支付宝
                ) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }

            // Checks run in this order and the first match wins. This host is reloaded with a
            // fixed Referer header taken from the referer field.
            if (url.contains("https://wx.tenpay.com")) {
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", referer);
                view.loadUrl(url, extraHeaders);
                return true;
            }
            // These marker URLs are never loaded; they act as commands from the page, one stepping
            // back through history and the other closing the fragment.
            if (url.contains("http://closeformpage/")) {
                back();
                return true;
            }
            if (url.contains("http://closeweb/")) {
                mActivity.backFragment();
                return true;
            }
            // These three hosts are swallowed: returning true with no load leaves the current page
            // on screen.
            if (url.contains("https://www.home.com")) {
                return true;
            }
            if (url.contains("https://www.back.com")) {
                return true;
            }
            if (url.contains("https://www.otherhome.com")) {
                return true;
            }

            if (url.contains("tel:")) {
                UtilsLog.e("WebViewFragment", " tel:" + url);
                // Every "tel:" is removed from the URL, so "tel:12345" dials "12345".
                String phone = url.replaceAll("tel:", "");
                Utils.callPhone(mActivity, phone);
                return true;
            } else if (url.contains("mailto:")) {
                return true;
            }

            // Any other URL goes through loadUrl, which records it in url; returning false lets
            // the WebView carry on with the navigation as well.
            loadUrl(url);
            return false;
        }

        String referer = "http://www.merchant.example";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!TextUtils.isEmpty(view.getTitle()) && tvTitle != null) {
                // The page title replaces the header only when startKey has none of TRAVEL,
                // LEARNING or mail, the URL lacks the fixed fragment, and the title does not
                // contain "http", which skips titles that are just an address.
                if (!startKey.contains("TRAVEL") && !startKey.contains("LEARNING") && !url.contains("coremail/hxphone") && !startKey.contains("mail")) {
                    if (!view.getTitle().contains("http")) {
                        tvTitle.setText(view.getTitle());
                        UtilsLog.d("====", "view.getTitle:" + view.getTitle());
                        UtilsLog.d("====", "startKey" + startKey);
                    }
                }
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            UtilsLog.d("====", "realm" + realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            UtilsLog.d("onReceivedClientCertRequest:", "handler :" + handler.toString());
            UtilsLog.d("onReceivedClientCertRequest:", "onReceivedSslError :" + error.toString());
            // Any certificate error cancels the request, so the page fails to load rather than
            // going on.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides a shared loading dialog that may still be showing when a load fails.
            LoadingD.hideDialog();
        }
    }

    private class InsideWebChromeClient extends WebChromeClient {
        /**
         * Non-null only while a full-screen custom view is showing; it serves as the "already
         * showing" flag.
         */
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            UtilsLog.d("onShowCustomView =====================");
            super.onShowCustomView(view, callback);
            // A second request while one view is already shown is refused by telling its callback
            // straight away that it was hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            videoFullView.addView(mCustomView);
            mCustomViewCallback = callback;
            webview.setVisibility(View.GONE);
            videoFullView.setVisibility(View.VISIBLE);
            // Full-screen video forces landscape and sets the window's full-screen flag;
            // onHideCustomView undoes both.
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        @Override
        public void onHideCustomView() {
            UtilsLog.d("onHideCustomView =====================");
            // The WebView is made visible even when no custom view was showing, so a stray hide
            // call still restores the page.
            webview.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }
            mCustomView.setVisibility(View.GONE);
            videoFullView.removeView(mCustomView);
            videoFullView.setVisibility(View.GONE);
            // The callback saved in onShowCustomView is told the view is gone before the field is
            // cleared, so the page can leave its full-screen state.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onHideCustomView();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // the page learns the location only if the user allows it, for this time
            askUser(mActivity.getString(R.string.web_location_prompt, origin), new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean ok) {
                    // The third argument false means the answer is not remembered, so the page
                    // asks again on its next request.
                    callback.invoke(origin, ok, false);
                }
            });
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Asks the user about a page's request: ok answers true, cancel or back answers false.
     */
    private void askUser(String message, final ValueCallback<Boolean> answer) {
        // Built with an empty title and no button handlers of its own; only the OK click and the
        // cancel listener below report an answer.
        final DialogCustom dialog = new DialogCustom(mActivity, "", message, null, null);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                answer.onReceiveValue(false);
            }
        });
        dialog.setOKClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the answer is sent, so the caller's callback runs
                // with the dialog already closed.
                dialog.dismiss();
                answer.onReceiveValue(true);
            }
        });
        dialog.show();
    }

    /**
     * 打开文件的方法。
     *
     * @param mUrl 文件地址（未使用）
     * @param name 缓存目录中的文件名
     */
    public void openFile(String mUrl, String name) {
        try {
            // The file is looked up in FILE_CACHE under the name with the prefix "dG" placed in
            // front of it.
            File file = new File(FILE_CACHE
                    + "dG" + name);
            Uri uri = null;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // 7.0及以上通过FileProvider授予读取权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(mActivity,
                        "com.jalvero.mobileapproval.fileprovider", file);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = Uri.fromFile(file);
            }

            // The type is chosen by substring tests run one after another, and a later match
            // overrides an earlier one. For example, "a.docx" contains "doc" and gets msword,
            // while "x.pdf.txt" ends up as text/plain. If nothing matches, the intent carries no
            // data at all.
            if (name.toLowerCase().contains("xls")) {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            }
            if (name.toLowerCase().contains("doc")) {
                intent.setDataAndType(uri, "application/msword");
            }

            if (name.toLowerCase().contains("pdf")) {
                intent.setDataAndType(uri, "application/pdf");
            }
            if (name.toLowerCase().contains("ppt")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            }

            if (name.toLowerCase().contains("jpg") || name.toLowerCase().contains("jpeg") || name.toLowerCase().contains("png")) {
                intent.setDataAndType(uri, "image/*");
            }

            if (name.toLowerCase().contains("txt")) {
                intent.setDataAndType(uri, "text/plain");
            }
            if (name.toLowerCase().contains("chm")) {
                intent.setDataAndType(uri, "application/x-chm");
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public interface ViewOnRefresh {
        /**
         * Receives the index given to setData for the fragment that is being destroyed.
         */
        void onRefresh(int index);
    }
}
