/*
 * Downloads one file over HTTP into a local cache and shows it inside the fragment. The viewer is
 * chosen from the extension derived from the MIME type. The caller sets the URL with setFilePath,
 * and the MIME type and cookie with setMimeType, before the view is built, because init starts the
 * download straight away. myTask runs the download and any conversion on a background thread. Word
 * and Excel files become HTML loaded in the WebView, images become base64 inside an img tag, text
 * is decoded into a TextView, and PDFs are rendered one page at a time into an ImageView through
 * PdfRenderer. The cache directory is deleted once content has loaded, and again in onDestroy.
 */
package com.jalvero.mobileapproval.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.http.HttpDownloader;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.mobileapproval.utils.UtilsFile;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsOffice;
import com.jalvero.mobileapproval.view.ToastCustom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles its own previous and next button clicks; the PDF fields below are only set on Lollipop
 * and later, where the task opens the renderer.
 */
public class FileDisplayFragment extends BaseFragment implements GTConstants, View.OnClickListener {

    private WebView webview;
    private ImageView mImageView;
    private Button mButtonPrevious;
    private Button mButtonNext;
    private TextView tv_content;
    /**
     * fileSuffixName is the extension with a leading dot; the task derives it from mimeType and
     * the WebChromeClient reads it to build its script argument.
     */
    private String filePath,mimeType, fileSuffixName;
    private String TAG = "====";
    private HttpDownloader downloader;
    private myTask mTask;
    /**
     * Sent with the download request; set together with mimeType.
     */
    private String cookie;
    /**
     * Holds the path of whatever the task displayed, so onDestroy can delete it.
     */
    private File cacheFile = null;
    private LinearLayout ll_pdf;//pdf layout

    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;
    /**
     * The one open page; PdfRenderer allows only one open page at a time, so showPage closes it
     * before opening another.
     */
    private PdfRenderer.Page mCurrentPage;
    /**
     * Index of the page rendered first when a PDF opens.
     */
    private int mPageIndex;

    /**
     * Base name of the downloaded file; adding fileSuffixName gives the path the task downloads
     * to, e.g. a PDF type gives FILE_CACHE + "dG.pdf".
     */
    private String mFileDirectory = FILE_CACHE + "dG";// cache file prefix

    public FileDisplayFragment() {
        // Required empty public constructor
    }


    @Override
    protected int initLayoutResources() {
        return R.layout.fragment_file_display;
    }

    @Override
    protected void initView(View view) {
        init(view);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getData() {

    }

    @Override
    protected void setTitle(TextView tvTitle) {
        if (tvTitle != null) {
            tvTitle.setText(mActivity.getString(R.string.file_title));
        }
    }

    @Override
    protected void setBack(TextView tvBack) {

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mTask != null) {
            mTask.cancel(true);// its onPostExecute would open a renderer and fill views no longer shown
        }
        // The renderer and its descriptor are released before the cache files are deleted.
        try {
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();//delete cache
        }
        // Removes the whole cache directory too, covering converted HTML files that cacheFile does
        // not point at.
        UtilsFile.deleteFile(new File(FILE_CACHE));//delete cache
    }

    // next or previous
    public void onClick(View view) {
        // Both buttons step from the open page; updateUi enables each one only when its target
        // page exists, and showPage also ignores an index at or past the page count.
        switch (view.getId()) {
            case R.id.next: {
                // Move to the next page.
                showPage(mCurrentPage.getIndex() + 1);
                break;
            }
            case R.id.previous: {
                // Move to the previous page.
                showPage(mCurrentPage.getIndex() - 1);
                break;
            }
        }
    }

    /**
     * Finds the views, configures the WebView and then starts the download, so filePath and the
     * MIME type must already be set when the base class calls initView.
     */
    public void init(View view) {
        downloader = new HttpDownloader();
        webview = (WebView) view.findViewById(R.id.webview);
        ll_pdf = (LinearLayout) view.findViewById(R.id.ll_pdf);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mButtonPrevious = (Button) view.findViewById(R.id.previous);
        mButtonNext = (Button) view.findViewById(R.id.next);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());// scrollable text
        mButtonPrevious.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);

        WebSettings webSettings = webview.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // JavaScript is needed for the show() call injected from onProgressChanged and for alerts
        // raised by the loaded pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// no cache
        // Starts at 100 percent scale; the built-in zoom controls let the user resize from there.
        webview.setInitialScale(100);
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Runs on every progress update, so the page's show function can be called several
                // times per load, each time with the path of the downloaded file.
                String path =  mFileDirectory+fileSuffixName;
                String  action = "javascript:show('" + path+ "')";
                webview.loadUrl(action);

            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                // Alerts are handled like confirms, so their message also appears as a toast.
                return onJsConfirm(webView, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                ToastCustom.toastShow(mActivity, message, Toast.LENGTH_SHORT);
                // Confirming and returning true completes the script call without the WebView
                // showing its own dialog.
                result.confirm();
                return true;
            }

        });
        webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // The page is fully loaded by now, so the cached source files are no longer
                // needed.
                UtilsFile.deleteFile(new File(FILE_CACHE));//delete cache
            }
        });

        // Pages that declare no charset are read as UTF-8.
        webSettings.setDefaultTextEncodingName("utf-8");
        String path = filePath;
        if (!TextUtils.isEmpty(path)) {
            setFilePath(path);
        }
        downLoadFromNet(filePath);

    }

    public void setFilePath(String fileUrl) {
        filePath = fileUrl;
    }

    /**
     * Sets the MIME type of the file and the cookie used for the download.
     */
    public void setMimeType(String mimeType,String cookie) {
        // The download task reads both values, so they must be set before the view is initialised.
        this.mimeType = mimeType;
        this.cookie = cookie;
    }

    private String getFilePath() {

        return filePath;
    }

    /**
     * Downloads the file in the background, without the "&lastModified" part of the url.
     *
     * @param fileUrl
     */
    private void downLoadFromNet(final String fileUrl) {

        // With no URL there is no download and no loading dialog.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        // The task's onPostExecute hides this dialog when it finishes.
        LoadingD.showDialog(mActivity);
        String url = "";
        // Cuts the marker and everything after it, e.g. "a?id=3&lastModified=9" becomes "a?id=3".
        if (fileUrl.contains("&lastModified")) {
            url = fileUrl.substring(0, fileUrl.indexOf("&lastModified"));
        } else {
            url = fileUrl;
        }

        // Any earlier task still running is cancelled, so only one download feeds the views.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
            mTask=null;
        }
        mTask = new myTask();
        mTask.execute(url, fileUrl);
    }

    /**
     * Whether a file of the given MIME type can be displayed.
     *
     * @param mimeTypeTemp
     * @return
     */
    public static boolean judgeFileType(String mimeTypeTemp) {
        // Maps the MIME type back to an extension and accepts Word, Excel, text, PNG, JPEG and
        // PDF. For example "application/pdf" gives ".pdf" and returns true. A type the map does
        // not know yields "." + null, i.e. ".null", and returns false, as does empty or null
        // input.
        boolean isRead = false;
        if (!TextUtils.isEmpty(mimeTypeTemp)) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeTypeTemp2 = "." + mimeTypeMap.getExtensionFromMimeType(mimeTypeTemp);
            mimeTypeTemp2 = mimeTypeTemp2.toLowerCase();
            if (mimeTypeTemp2.endsWith("doc") || mimeTypeTemp2.endsWith("docx") || mimeTypeTemp2.endsWith("txt") || mimeTypeTemp2.endsWith("xlsx") || mimeTypeTemp2.endsWith("xls") || mimeTypeTemp2.endsWith("png") || mimeTypeTemp2.endsWith("jpeg") || mimeTypeTemp2.endsWith("jpg") || mimeTypeTemp2.endsWith("pdf")) {
                isRead = true;
            }
        }
        return isRead;
    }

    /**
     * True only for the types the task keeps on disk without converting; every other type that is
     * not converted has its download deleted.
     */
    private static boolean judge(String lowerCaseName) {
        boolean isRead = false;
        if (lowerCaseName.endsWith(".txt") || lowerCaseName.endsWith(".pdf")) {
            isRead = true;
        }
        return isRead;
    }

    /**
     * Opens the PDF file for rendering.
     *
     * @param context
     * @param strPDF
     */
    private void openRenderer(Context context, String strPDF) {

        try {

            File file = new File(strPDF);
            if (!file.exists()) {
                InputStream is = new FileInputStream(file);
                FileOutputStream output = new FileOutputStream(file);
                final byte[] buffer = new byte[1024];
                int size;
                while ((size = is.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
                is.close();
                output.close();
            }

            // The descriptor stays open for the renderer's lifetime and is closed in
            // closeRenderer.
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // This is the PdfRenderer we use to render the PDF.

            if (mFileDescriptor != null) {
                mPdfRenderer = new PdfRenderer(mFileDescriptor);
            }
        } catch (Exception e) {
            // Any failure removes the cache, tells the user the file could not be read and leaves
            // the fragment, so mPdfRenderer stays unset.
            UtilsLog.e("pdf", " openRenderer e ======================" + e.getMessage());
            UtilsFile.deleteFile(new File(FILE_CACHE));
            ToastCustom.show(mActivity, mActivity.getString(R.string.read_fail));
             mActivity.backFragment();
        }
    }

    /**
     * Closes the PdfRenderer and returns resources to the system.
     */
    private void closeRenderer() throws IOException {
        // close PdfRenderer
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // PdfRenderer exists only from Lollipop, so nothing can be open on older versions.
            return;
        }

        // The page is closed before the renderer, which refuses to close while a page is open, and
        // the descriptor is closed last.
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        if (null != mPdfRenderer) {
            mPdfRenderer.close();
        }
        if (null != mFileDescriptor) {
            mFileDescriptor.close();
        }
    }

    /**
     * Shows the specified page of PDF to the screen.
     *
     * @param index The page index.
     */
    private void showPage(int index) {
        try {
            // An index at or past the page count leaves the current page showing; a negative index
            // makes openPage throw, which lands in the catch below.
            if (mPdfRenderer.getPageCount() <= index) {
                return;
            }
            // Close the current page before opening another one.
            if (null != mCurrentPage) {
                mCurrentPage.close();
            }
            // Use `openPage` to open a specific page in PDF.
            mCurrentPage = mPdfRenderer.openPage(index);

            // Important: the destination bitmap must be ARGB (not RGB).
            Bitmap bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);
            // Here, we render the page onto the Bitmap.
            // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
            // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
            mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            // We are ready to show the Bitmap to user.
            mImageView.setImageBitmap(bitmap);
            // The bitmap matches the page's size in points, e.g. an A4 page of 595 by 842 points
            // gives 500,990 pixels, about 2 MB at 4 bytes each; updateUi then sets the buttons for
            // the new index.
            updateUi();

            UtilsLog.e("pdf", " pdf show page======================");

        } catch (Exception e) {
            // Any failure clears the cache and shows the read-failure toast; unlike openRenderer,
            // this leaves the fragment open.
            UtilsFile.deleteFile(new File(FILE_CACHE));
            ToastCustom.toastShow(mActivity, mActivity.getString(R.string.read_fail), Toast.LENGTH_SHORT);
        }
    }

    private void updateUi() {
        int index = mCurrentPage.getIndex();
        int pageCount = mPdfRenderer.getPageCount();
        // Example: with 3 pages at index 2, previous is enabled and next is disabled, because 3 <
        // 3 is false.
        mButtonPrevious.setEnabled(0 != index);
        mButtonNext.setEnabled(index + 1 < pageCount);
    }

    /**
     * Downloads the file and converts it into a displayable form.
     */

    private class myTask extends AsyncTask<String, String, String> {
        String mUrl = "";
        /**
         * Starts as the base name and becomes the downloaded file's path once the suffix is added;
         * the branches below may replace it with an HTML path or with base64 image data.
         */
        String mPath = mFileDirectory;
        String nameLowerCase = "";
        UtilsOffice utilsOffice;
        /**
         * Result of the Word or Excel conversion, checked in onPostExecute before anything is
         * loaded.
         */
        boolean success;

        @Override
        protected String doInBackground(String... params) {
            utilsOffice = new UtilsOffice();
            if (!TextUtils.isEmpty(mimeType)) {
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                // getExtensionFromMimeType returns the bare extension, so a dot is added to match
                // the endsWith checks below.
                fileSuffixName = "." + mimeTypeMap.getExtensionFromMimeType(mimeType);
            }
            mUrl = params[0];
            mPath += fileSuffixName;

            nameLowerCase = fileSuffixName.toLowerCase();
            // The file is saved under FILE_CACHE as "dG" plus the suffix, the same path as mPath,
            // and the conversions below read it from there.
            String result = downloader.downLoadFromUrl(mUrl, "dG" + fileSuffixName, FILE_CACHE, null, cookie);

            // Word output goes wherever UtilsOffice reports in htmlPath, while both Excel formats
            // are written to FILE_CACHE + "dG.html", which onPostExecute loads directly.
            if (nameLowerCase.endsWith(".doc") || nameLowerCase.endsWith(".docx")) {
                success = utilsOffice.initWord(mPath);
                mPath = utilsOffice.htmlPath;
            } else if (nameLowerCase.endsWith(".xlsx")) {
                success = UtilsOffice.excelToHtml07(mPath, FILE_CACHE + "dG" + ".html");
            } else if (nameLowerCase.endsWith(".xls")) {
                success = UtilsOffice.excelToHtml03(mPath, FILE_CACHE + "dG" + ".html", true);
            } else if (nameLowerCase.endsWith(".png") || nameLowerCase.endsWith(".jpeg") || nameLowerCase.endsWith(".jpg")) {
                // From here on, mPath holds the image's base64 text rather than a file path.
                mPath = UtilsOffice.imageToBase64(mPath);
            } else if (!judge(nameLowerCase)) {
                // Types with no viewer here have their download removed straight away.
                UtilsFile.deleteFile(new File(FILE_CACHE + "dG" + fileSuffixName));
            }
            return result;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);

            // cacheFile takes whatever mPath holds: the HTML for Word, and the original download
            // for Excel, text and PDF.
            cacheFile = new File(mPath);
            if (cacheFile == null) {
                return;
            }

            // The WebView is the default viewer; the text and PDF branches below hide it again.
            webview.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            if (nameLowerCase.endsWith(".png") || nameLowerCase.endsWith(".jpeg") || nameLowerCase.endsWith(".jpg")) {
                webview.clearCache(true);
                webview.clearFormData();
                webview.clearHistory();
                webview.clearMatches();
                // The image is embedded as a data URI, so no file URL is needed.
                String data = "<img  src='data:image/png;base64," + mPath + "'>";
                webview.loadDataWithBaseURL(null, data, "text/html", "charset=UTF-8", null);
            } else if (nameLowerCase.endsWith(".doc") || nameLowerCase.endsWith(".docx")) {
                // A failed conversion shows the read-failure toast and returns to the previous
                // fragment instead of loading a page.
                if (!success) {
                    ToastCustom.toastShow(mActivity, mActivity.getString(R.string.read_fail), Toast.LENGTH_SHORT);
                    mActivity.backFragment();
                } else {
                    webview.loadUrl("file:///" + mPath);
                }
            } else if (nameLowerCase.endsWith(".xls")) {
                if (!success) {
                    ToastCustom.toastShow(mActivity, mActivity.getString(R.string.read_fail), Toast.LENGTH_SHORT);
                    mActivity.backFragment();
                } else {
                    webview.loadUrl("file:///" + FILE_CACHE + "dG" + ".html");
                }
            } else if (nameLowerCase.endsWith(".xlsx")) {
                if (!success) {
                    ToastCustom.toastShow(mActivity, mActivity.getString(R.string.read_fail), Toast.LENGTH_SHORT);
                    mActivity.backFragment();
                } else {
                    webview.loadUrl("file:///" + FILE_CACHE + "dG" + ".html");
                }
            } else if (nameLowerCase.endsWith(".txt") || nameLowerCase.endsWith(".xml")) {
                tv_content.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
                try {

                    // The whole file is read into one array sized by its length cast to int, then
                    // decoded as GBK.
                    int len = (int) cacheFile.length();
                    byte[] buff = new byte[len];
                    FileInputStream fin = new FileInputStream(cacheFile);
                    fin.read(buff);
                    fin.close();
                    String str = new String(buff, "GBK");
                    tv_content.setText(str);

                } catch (Exception e) {
                    // A read failure leaves the TextView empty; the cache is removed here and
                    // again right after, so it is gone either way.
                    UtilsFile.deleteFile(new File(FILE_CACHE));
                }
                //delete cache
                UtilsFile.deleteFile(new File(FILE_CACHE));
            } else if (nameLowerCase.endsWith(".pdf")) {// pdf
                // PdfRenderer needs Lollipop; older versions only get a prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    openRenderer(getActivity(), mPath);
                    // mPageIndex is still 0 here, so the first page is rendered.
                    showPage(mPageIndex);
                    webview.setVisibility(View.GONE);
                    // the page buttons are shown only with a page shown
                    ll_pdf.setVisibility(null != mCurrentPage ? View.VISIBLE : View.GONE);
                    // The renderer already holds an open descriptor, so deleting the file only
                    // removes its directory entry, and pages can still be rendered until the
                    // descriptor is closed.
                    if (null != mPdfRenderer && mPdfRenderer.getPageCount() > 0) {
                        UtilsLog.e("pdf", " pdf getPageCount ======================" + mPdfRenderer.getPageCount());
                        UtilsLog.e("pdf", " pdf show del ======================");
                        UtilsFile.deleteFile(new File(FILE_CACHE));
                    }

                } else {
                    ll_pdf.setVisibility(View.GONE);
                    ToastCustom.show(mActivity, mActivity.getString(R.string.pdf_prompt));
                    UtilsFile.deleteFile(new File(FILE_CACHE));
                }
            } else {
                // Any other extension gets a prompt and no viewer.
                ToastCustom.show(mActivity, mActivity.getString(R.string.file_prompt));
            }
            // Reached after each display branch, closing the dialog opened in downLoadFromNet.
            LoadingD.hideDialog();

        }
    }


}
