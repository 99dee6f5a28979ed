/*
 * Shows toasts through the application context, so the toast holds no activity; the two-argument
 * form shows the short duration.
 */
package com.obririx.tools_base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
