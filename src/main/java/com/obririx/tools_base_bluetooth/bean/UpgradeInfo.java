/*
 * Plain mutable holder for one upgrade's state: a numeric progress, a progress-state text, a
 * status string, an error text and an uploading flag. Each field is read and written only through
 * its getter and setter, with no checks.
 */
package com.obririx.tools_base_bluetooth.bean;

public class UpgradeInfo {

    private String failError;
    private double progress;
    /**
     * These are the intended values for upgradeStatus, but setUpgradeStatus stores whatever string
     * it is given, and the field stays null until it is set.
     */
    public static final String UPGRADE_STATUS_SUCCESS = "UPGRADE_STATUS_SUCCESS";
    public static final String UPGRADE_STATUS_FAIL = "UPGRADE_STATUS_FAIL";
    public static final String UPGRADE_STATUS_IN_PROGRESS = "UPGRADE_STATUS_IN_PROGRESS";

    private String progressState;
    private String upgradeStatus;
    private boolean isUploading;

    public String getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(String upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getFailError() {
        return failError;
    }

    public void setFailError(String failError) {
        this.failError = failError;
    }

    public String getProgressState() {
        return progressState;
    }

    public void setProgressState(String progressState) {
        this.progressState = progressState;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }
}
