/*
 * Downloads one URL to a file with HttpURLConnection. It can send a Cookie header and post percent
 * progress to a Handler.
 */
package com.jalvero.mobileapproval.http;

import android.os.Handler;
import android.text.TextUtils;

import com.jalvero.mobileapproval.utils.UtilsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载(阻塞，须在子线程调用)
 */
public class HttpDownloader {

    /** 发给handler的下载进度消息，arg1为百分比 */
    public static final int MSG_PROGRESS = 0;

    /**
     * 下载url到saveDir/fileName
     *
     * @param handler 接收下载进度，可为null
     * @param cookie  不为空时作为Cookie请求头
     * @return 成功返回saveDir，失败返回空串
     */
    public String downLoadFromUrl(String url, String fileName, String saveDir, Handler handler, String cookie) {
        File file = new File(saveDir, fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // A non-200 answer returns before the directory or file is touched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                UtilsLog.e("HttpDownloader", "response code " + conn.getResponseCode());
                return "";
            }
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // This is -1 when the server sends no length, which turns progress reporting off.
            int total = conn.getContentLength();
            int done = 0;
            int percent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Multiplying as long avoids int overflow past about 21 MB. A message goes out
                    // only when the percent changes; for example, 8192 of 200000 bytes gives 4.
                    if (handler != null && total > 0 && done * 100L / total != percent) {
                        percent = (int) (done * 100L / total);
                        handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, percent, 0));
                    }
                }
            }
            // Returns the directory, not the full file path.
            return saveDir;
        } catch (Exception e) {
            UtilsLog.e("HttpDownloader", "download " + e.getMessage());
            // Removes any partial file, so a failed download leaves nothing behind.
            file.delete();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
