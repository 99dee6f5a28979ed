package com.jalnefen.base_tools_bes2500.besold.util;

/**
 * The page that shows a Bes2500UpgradeModel upgrade. The state texts are symbolic keys such as
 * "UPDATE_INFO_OTA_SUCCESSFULL".
 */
public interface IBes2500UpgradeView {

    void onUpgradeStateChange(String info);

    void onProgressChange(int progress);

    void getCurrentVersion(String versionInfo);

    void onOtaConnectStateChange(boolean connected);
}
