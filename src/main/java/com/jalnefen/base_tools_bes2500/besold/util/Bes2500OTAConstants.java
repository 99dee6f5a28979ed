package com.jalnefen.base_tools_bes2500.besold.util;

/**
 * Replies of the old-profile page transfer (Bes2500UpgradeModel.loadFile). Their values are not
 * known, so they stay empty: only an empty message equals them.
 */
public class Bes2500OTAConstants {

    public static final byte[] OTA_PASS_RESPONSE = new byte[] { };

    public static final byte[] OTA_RESEND_RESPONSE = new byte[] { };
}
