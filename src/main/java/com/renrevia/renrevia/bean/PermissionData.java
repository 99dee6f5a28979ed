package com.renrevia.renrevia.bean;

/**
 * A permission request result, forwarded over EventBus to the activity that asked for it.
 */
public class PermissionData {

    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public PermissionData(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
