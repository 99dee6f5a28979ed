package com.renrevia.renrevia.util;

import android.text.TextUtils;

import com.obririx.tools_base.util.SpUtil;
import com.google.gson.Gson;
import com.renrevia.renrevia.bean.UserData;

/**
 * Keeps the logged-in user as Gson JSON under RenreViaSpKeys.USER_DATA, with a copy in memory.
 * No stored user means nobody is logged in.
 */
public class UserController {

    private static UserData userData;
    private static boolean loaded = false;

    public static synchronized UserData getUserData() {
        if (!loaded) {
            String json = SpUtil.getString(RenreViaSpKeys.USER_DATA);
            userData = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserData.class);
            loaded = true;
        }
        return userData;
    }

    public static synchronized void save(UserData data) {
        SpUtil.putString(RenreViaSpKeys.USER_DATA, new Gson().toJson(data));
        userData = data;
        loaded = true;
    }

    public static synchronized void logout() {
        SpUtil.putString(RenreViaSpKeys.USER_DATA, "");
        userData = null;
        loaded = true;
    }
}
