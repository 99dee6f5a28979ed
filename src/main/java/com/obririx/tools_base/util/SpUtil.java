package com.obririx.tools_base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences held statically after init, so callers need no context.
 */
public class SpUtil {

    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or "" when there is none
     */
    public static String getString(String key) {
        return sp.getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * @return the stored value, or 0 when there is none
     */
    public static float getFloat(String key) {
        return sp.getFloat(key, 0f);
    }

    public static void putFloat(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }
}
