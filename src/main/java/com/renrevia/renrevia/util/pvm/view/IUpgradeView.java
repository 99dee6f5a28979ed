package com.renrevia.renrevia.util.pvm.view;

import com.renrevia.renrevia.bean.net.OTAData;

/**
 * The firmware update screen as UpgradeModel drives it.
 */
public interface IUpgradeView {

    void afterGetOTA(OTAData otaData, String softwareVersion, String pcUpgradeFilePath);

    void judgeVersionDifferent(boolean isVersionDifferrent);

    void changeStateView(int state);

    void changeProgress(int progressState, int progressTouch, boolean isUploading, String noSedentaryContent);

    void activityFinish();
}
