package com.jalvero.mobileapproval.utils;

import android.util.Log;

/**
 * log
 *
 */
public class UtilsLog {
    /**
     * Every method is gated on this flag, which is false by default, so nothing is logged until it
     * is set.
     */
    public static boolean isTest = false;
    private static final String TAG = "====";
    private static final String TAG5 = "=====";
    public static void d5(String msg){
        if(isTest) {
            // The five-character tag leaves 1996 characters per chunk.
            UtilsLog.d(TAG5, msg);
        }
    }

    /**
     * Send a debug log message
     * @param msg
     */
    public static void d(String msg) {
        if(isTest) {
            UtilsLog.d(TAG, msg);
        }
    }

    /**
     * Send a debug log message
     * @param msg
     */
    public static void d(String tag, String msg) {

        if(isTest) {
            //超过长度则分段输出
            final int maxSize = 2001;
            // Chunk length depends on the tag. For example, "====" gives 2001 - 4 = 1997
            // characters per Log.i call.
            final int max_str_length = maxSize -  tag.length();
            //起始位置
            int remain_pos = 0;
            // remain_pos stays 0, so each pass logs the first max_str_length characters and drops
            // them. The final shorter piece is logged after the loop.
            while(msg.length() > max_str_length){
                Log.i(tag,msg.substring(remain_pos,max_str_length));
                msg = msg.substring(max_str_length);
            }
            Log.i(tag,msg);
        }
    }
    /**
     * Send an error log message
     * @param msg
     */
    public static void e(String tag, String msg) {
        if(isTest) {
            Log.e(tag, msg);
        }
    }
    /**
     * Send an info log message
     * @param msg
     */
    public static void i(String tag, String msg) {
        if(isTest) {
            Log.i(tag, msg);
        }
    }
    /**
     * Send an error log message with the caller's class, line and method
     * @param msg
     */
    public static void log(String tag, String msg) {

        // The trace is captured even when isTest is false.
        StackTraceElement[] traces = new Throwable().getStackTrace();
        if(isTest) {
            // Index 0 is this method, so index 1 is the direct caller whose class, line and method
            // are printed.
            StackTraceElement stackTraceElement = traces[1];
            Log.e(tag,
                    String.format("======[%s][%s][%s]=====%s"
                            ,
                            stackTraceElement.getClassName(),
                            stackTraceElement.getLineNumber(),
                            stackTraceElement.getMethodName(),
                            msg
                    )
            );
        }
    }



    /**
     * Send a warning log message
     * @param msg
     */
    public static void w(String tag, String msg) {
        if(isTest) {
            Log.w(tag, msg);
        }
    }
    /**
     * Send a warning log message
     * @param msg
     */
    public static void w(String tag, String msg, Throwable tr) {
        if(isTest) {
            Log.w(tag, msg, tr);
        }
    }
    /**
     * Send a warning log message
     * @param tr
     */
    public static void w(String tag, Throwable tr) {
        if(isTest) {
            Log.w(tag, tr);
        }
    }



}
