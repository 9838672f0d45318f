/*
 * Writes debug and error lines under one fixed tag, prefixing each message with the caller's tag
 * and a space.
 */
package com.velvinex.wanglezhuanche.utils;

import android.util.Log;

/**
 * The app's log, under the "wanglezhuanche" tag with the caller's tag in front of the text.
 */
public class LogUtil {
    private static final String TAG = "wanglezhuanche";

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }
}
