/*
 * Callbacks for the firmware update screen: OTA data with version and description, version
 * mismatch, state, progress and a request to close.
 */
package com.renrevia.renrevia.util.pvm.view;

import com.renrevia.renrevia.bean.net.OTAData;

/**
 * The firmware update screen as UpgradeModel drives it.
 */
public interface IUpgradeView {

    void afterGetOTA(OTAData otaData, String softwareVersion, String otaDescribe);

    void judgeVersionDifferent(boolean isVersionDifferent);

    void changeStateView(int state);

    void changeProgress(int progressState, int progress, boolean isUploading, String hint);

    void activityFinish();
}
