/*
 * Static wrappers for Android runtime permissions: two overloads forward a request to an Activity
 * or a support Fragment, and two checks report which permissions are not yet granted.
 */
package com.obririx.tools_base.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请系统权限 Util
 */
public class PermissionUtil {
    /**
     * 使用Activity请求权限
     *
     * @param activity
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * 使用Fragment请求权限
     *
     * @param fragment
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        // Results of this overload arrive in the fragment's onRequestPermissionsResult, not the
        // activity's.
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * 获取没有授权的权限
     *
     * @param context
     * @param wantPermissions
     * @return
     */
    public static String[] getDeniedPermissions(Context context, String[] wantPermissions) {
        // Denied means anything other than PERMISSION_GRANTED; the result keeps the order of
        // wantPermissions, and duplicates in the input are kept.
        List<String> deniedPermission = new ArrayList<>();
        for (String permission : wantPermissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermission.add(permission);
            }
        }
        // Callers must handle null: for example, asking for CAMERA and RECORD_AUDIO with both
        // already granted returns null, not an empty array.
        if (deniedPermission.size() > 0) {
            return deniedPermission.toArray(new String[deniedPermission.size()]);
        } else {
            return null;
        }
    }

    /**
     * 判断是否缺少权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean lacksPermission(Context context, String[] permission) {
        boolean lacks = false;
        // Stops at the first denied permission, and an empty array yields false; unlike
        // getDeniedPermissions it checks through ContextCompat.
        for (String temp : permission) {
            if (ContextCompat.checkSelfPermission(context, temp) == PackageManager.PERMISSION_DENIED) {
                lacks = true;
                break;
            }
        }
        return lacks;
    }
}
