/*
 * A serializable holder for one earphone's identity, connection flag and battery levels. Static
 * lookups map a product ID (PId) to a chip scheme, image resources, a wear-instruction URL and
 * feature flags. Only one product ID is defined, and most lookups return the same value for it as
 * for any other ID, so unknown devices get the defaults. parseProductDescriptor uses
 * RenreViaConstants.judgeLocaleForNet to pick either the Chinese or the English page.
 */
package com.renrevia.renrevia.bean;

import com.renrevia.renrevia.R;
import com.renrevia.renrevia.util.RenreViaConstants;

import java.io.Serializable;

public class EarphoneData implements Serializable {
    /**
     * PIDS lists the recognized product IDs and holds only PID_P9_PLUS.
     */
    public static final String[] PIDS = {"50392B"};
    public static final String PID_P9_PLUS = "50392B";

    public static final String SCHEME_BES2500 = "BES2500";

    public static final String WEAR_INSTRUCT_P9_PLUS = "https://vendor.example/web/p9.html";
    public static final String WEAR_INSTRUCT_P9_PLUS_EN = "https://vendor.example/web/p9-en.html";

    private boolean isConnect = false;
    private String id;
    private String deviceId;
    private String macAddress;
    private String name;
    private String bluetoothName;
    private String defaultName;
    private String picture;
    private String PId;

    private String schemeName;

    /**
     * Each battery level starts at 255 rather than 0 and keeps that value until its setter stores
     * a reading.
     */
    private int battryL = 255;
    private int battryR = 255;
    private int battryBox = 255;

    private boolean showBoxBattery = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public int getBattryL() {
        return battryL;
    }

    public void setBattryL(int battryL) {
        this.battryL = battryL;
    }

    public int getBattryR() {
        return battryR;
    }

    public void setBattryR(int battryR) {
        this.battryR = battryR;
    }

    public int getBattryBox() {
        return battryBox;
    }

    public void setBattryBox(int battryBox) {
        this.battryBox = battryBox;
    }

    public boolean isShowBoxBattery() {
        return showBoxBattery;
    }

    public void setShowBoxBattery(boolean showBoxBattery) {
        this.showBoxBattery = showBoxBattery;
    }

    public String getPId() {
        return PId;
    }

    public void setPId(String PId) {
        this.PId = PId;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    /**
     * A switch on a String throws NullPointerException when PId is null. Any non-null ID, known or
     * unknown, yields SCHEME_BES2500.
     */
    public static String parseSchemeByPID(String PId) {
        switch (PId) {
            case PID_P9_PLUS:
                return SCHEME_BES2500;
            default:
                return SCHEME_BES2500;
        }
    }

    /**
     * The constant is the receiver of equals, so a null PId is allowed and returns true. Only the
     * P9 Plus ID returns false.
     */
    public static boolean hasShowBoxBattery(String PId) {
        return !PID_P9_PLUS.equals(PId);
    }

    /**
     * Both branches return the same resource, so every PId, null included, gets the default
     * connecting image. The same holds for each of the other parse...Logo methods below.
     */
    public static int parseDeviceConnectingLogo(String PId) {
        if (PID_P9_PLUS.equals(PId)) {
            return R.mipmap.icon_connecting_default_earphone;
        }
        return R.mipmap.icon_connecting_default_earphone;
    }

    public static int parseDeviceListLogo(String PId) {
        if (PID_P9_PLUS.equals(PId)) {
            return R.drawable.icon_main_device_list_default_logo;
        }
        return R.drawable.icon_main_device_list_default_logo;
    }

    public static int parseDeviceMainLogo(String PId) {
        if (PID_P9_PLUS.equals(PId)) {
            return R.mipmap.icon_device_main_earphone_default_logo;
        }
        return R.mipmap.icon_device_main_earphone_default_logo;
    }

    public static int parseLeftDeviceLogo(String PId) {
        if (PID_P9_PLUS.equals(PId)) {
            return R.drawable.icon_custom_key_default_earphone_left_earphone;
        }
        return R.drawable.icon_custom_key_default_earphone_left_earphone;
    }

    public static int parseRightDeviceLogo(String PId) {
        if (PID_P9_PLUS.equals(PId)) {
            return R.drawable.icon_custom_key_default_earphone_right_earphone;
        }
        return R.drawable.icon_custom_key_default_earphone_right_earphone;
    }

    /**
     * For the P9 Plus, this returns the CN page when judgeLocaleForNet equals LOCALE_FOR_NET_CN
     * and the English page otherwise. Any other PId, null included, gets an empty string.
     */
    public static String parseProductDescriptor(String PId) {
        if (PID_P9_PLUS.equals(PId)) {
            return RenreViaConstants.LOCALE_FOR_NET_CN.equals(RenreViaConstants.judgeLocaleForNet()) ? WEAR_INSTRUCT_P9_PLUS : WEAR_INSTRUCT_P9_PLUS_EN;
        }
        return "";
    }

    /**
     * Ignores PId and always returns SCHEME_BES2500. Unlike parseSchemeByPID, it does not throw on
     * null.
     */
    public static String parseScheme(String PId) {
        return SCHEME_BES2500;
    }

    /**
     * Both feature flags ignore PId: every device reports ANC as supported and game mode as
     * unsupported.
     */
    public static boolean isAncModeSupport(String PId) {
        return true;
    }

    public static boolean isGameModeSupport(String PId) {
        return false;
    }

    /**
     * Returns an empty string for any PId, as parseDeviceWearInstruct below does.
     */
    public static String parseDeviceFAQ(String PId) {
        return "";
    }

    public static String parseDeviceWearInstruct(String PId) {
        return "";
    }
}
