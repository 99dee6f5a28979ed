/*
 * Reads and writes single values in the private "bes2500_ota" preferences file, choosing the typed
 * getter or putter from the runtime type of the default or the value.
 */
package com.jalnefen.base_tools_bes2500.besold.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Upgrade state kept across runs. A value is read back with the type of its default.
 */
public class SPHelper {

    private static final String NAME = "bes2500_ota";

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Any other default falls through to the string branch: null reads as a string, while a
        // non-String default such as a Float fails the cast with ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }

    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value reaches this branch and is stored with putString, which removes the
            // key.
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory copy at once, so an immediate getPreference sees the new
        // value.
        editor.apply();
    }
}
