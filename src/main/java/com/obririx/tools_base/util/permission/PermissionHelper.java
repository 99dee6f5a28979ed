/*
 * Decides whether a permission request is needed and turns the system's answer into success or
 * failure callbacks. requestPermissions asks PermissionUtil which of the wanted permissions are
 * not granted and passes only those to the PermissionInterface, since the helper itself never
 * calls the platform request. requestPermissionsResult is then fed the activity's result and
 * handles it only when the request code matches the interface's.
 */
package com.obririx.tools_base.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 申请系统权限
 */
public class PermissionHelper {
    private PermissionInterface mPermissionInterface;

    /**
     * The interface is held for the helper's lifetime and every method calls it without a null
     * check, so it must not be null.
     */
    public PermissionHelper(PermissionInterface permissionInterface) {
        mPermissionInterface = permissionInterface;
    }

    /**
     * 请求权限
     *
     * @param activity
     * @param permissions
     */
    public void requestPermissions(Activity activity, String[] permissions) {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(activity, permissions);
        // getDeniedPermissions returns null rather than an empty array when everything is granted,
        // hence both checks.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            mPermissionInterface.requestingPermissions(deniedPermissions);
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    /**
     * 申请权限结果的返回处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @return 如果处理了申请的权限则返回true；否则false
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //是否申请结果监听
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()) {
            boolean hasPermission = true;
            // A single denial fails the whole request, while an empty grantResults array counts as
            // success.
            for (int grantResult : grantResults) {
                if (PackageManager.PERMISSION_DENIED == grantResult) {
                    hasPermission = false;
                    break;
                }
            }
            //权限请求成功
            if (hasPermission) {
                mPermissionInterface.requestPermissionsSuccess();
            } else {
                mPermissionInterface.requestPermissionsFail();
            }
            return true;
        }
        return false;
    }

    public interface PermissionInterface {
        int getPermissionsRequestCode();

        void requestingPermissions(String[] deniedPermissions);

        void requestPermissionsSuccess();

        void requestPermissionsFail();
    }

}
