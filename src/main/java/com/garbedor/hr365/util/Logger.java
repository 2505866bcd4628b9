/*
 * Debug and verbose logging. String.valueOf turns a null message into "null" before it reaches
 * Log.
 */
package com.garbedor.hr365.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    private static final String TAG = "hr365";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
