/*
 * Shows a short toast with the given text. error, success and info behave identically, so the
 * method chosen only records the caller's intent.
 */
package com.velvinex.wanglezhuanche.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for errors, successes and information.
 */
public class ToastUtils {
    public static void error(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void success(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void info(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
