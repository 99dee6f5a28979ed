/*
 * Abstract base for device controls that adds the app's query and setting operations, as abstract
 * methods, on top of IBaseDeviceControl. It holds the context given at construction and the
 * current earphone data, which setEarphoneData fills and onDisconnect clears before calling
 * release(). The constructor calls init() at once, so any subclass override of init runs before
 * that subclass's own field initializers and constructor body.
 */
package com.renrevia.renrevia.util.deviceControl;

import android.content.Context;

import com.obririx.tools_base_bluetooth.IBaseDeviceControl;
import com.renrevia.renrevia.bean.CustomKeyFunctionItem;
import com.renrevia.renrevia.bean.CustomKeyItem;
import com.renrevia.renrevia.bean.EarphoneData;

public abstract class IDeviceControl extends IBaseDeviceControl {

    protected Context context;
    /**
     * Set through setEarphoneData and cleared in onDisconnect; DeviceControlUtil reads it directly
     * from the same package.
     */
    protected EarphoneData earphoneData;


    public IDeviceControl(Context context) {
        this.context = context;
        // Runs during construction; fields a subclass declares are not yet assigned when an
        // override of this call executes.
        init();
    }

    public void setEarphoneData(EarphoneData earphoneData) {
        this.earphoneData = earphoneData;
    }

    @Override
    public void onDisconnect() {
        // Cleared before release() so that name and PID lookups through DeviceControlUtil return
        // empty strings from here on.
        earphoneData = null;
        release();
    }

    /**
     * String keys for connection-status and result notifications; each value equals its constant's
     * name.
     */
    public static class DeviceEventBusTags {

        public static final String ON_CONNECT_STATUS_CHANGE = "ON_CONNECT_STATUS_CHANGE";
        public static final String ON_BATTERY_RESULT = "ON_BATTERY_RESULT";
        public static final String ON_ANC_MODE_RESULT = "ON_ANC_MODE_RESULT";
        public static final String ON_EQ_RESULT = "ON_EQ_RESULT";
        public static final String ON_CUSTOM_KEY_RESULT = "ON_CUSTOM_KEY_RESULT";
        public static final String ON_FIRMWARE_RESULT = "ON_FIRMWARE_RESULT";
        public static final String ON_GAME_MODE_RESULT = "ON_GAME_MODE_RESULT";
        public static final String ON_GET_UPGRADE_INFO = "ON_GET_UPGRADE_INFO";
    }

    /**
     * 心跳
     */
    public abstract void heartbeat();

    /**
     * 获取电量
     */
    public abstract void getDeviceBattery();

    /**
     * 获取ANC模式
     */
    public abstract void getDeviceANCMode();

    /**
     * 设置ANC模式
     */
    public abstract void setDeviceANCMode(int ancMode);

    /**
     * 获取EQ模式
     */
    public abstract void getDeviceEq();

    /**
     * 设置EQ模式
     */
    public abstract void setDeviceEq(String presetName, float preamp, float[] bandFrequencies, float[] bandGains, float[] bandQFactors);

    /**
     * 获取自定义按键
     */
    public abstract void getDeviceCustomKey();

    /**
     * 重置自定义按键
     */
    public abstract void resetCustomKey();

    /**
     * 修改自定义按键
     */
    public abstract void setDeviceCustomKey(CustomKeyItem item, CustomKeyFunctionItem functionItem, boolean isSetLeft);

    /**
     * 获取固件版本号
     */
    public abstract void getDeviceFirmwareVersion();

    /**
     * 恢复出厂设置
     */
    public abstract void restore(String deviceName);

    /**
     * 设置名称
     */
    public abstract void setDeviceName(String deviceName);



    /**
     * 获取游戏模式
     */
    public abstract void getDeviceGameMode();

    /**
     * 设置游戏模式
     */
    public abstract void setDeviceGameMode(int isOpen);

    public abstract boolean hasToWaitingToConnect();

    public abstract boolean isSingleConnect();

    public abstract boolean hasShowBoxBattery();

}
