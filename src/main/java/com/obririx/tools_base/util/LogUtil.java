/*
 * Sends error-level messages to logcat under the fixed tag "LogUtil".
 */
package com.obririx.tools_base.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
