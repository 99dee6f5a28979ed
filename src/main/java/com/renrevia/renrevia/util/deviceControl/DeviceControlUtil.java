/*
 * Keeps one shared object that holds at most one device control and passes each app request on to
 * it. connectDevice creates the control on its first use, and only for the BES2500 scheme code,
 * then asks it to connect. Each forwarding method checks the control for null, so calls made
 * before a connect or after onDeviceDisConnect do nothing, boolean queries return false and name
 * queries return an empty string. onDeviceDisConnect is the only place that drops the control, so
 * the next connectDevice builds a fresh one.
 */
package com.renrevia.renrevia.util.deviceControl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.renrevia.renrevia.bean.CustomKeyFunctionItem;
import com.renrevia.renrevia.bean.CustomKeyItem;
import com.renrevia.renrevia.bean.EarphoneData;

import java.io.File;

public class DeviceControlUtil {

    private static DeviceControlUtil instance;

    private IDeviceControl deviceControl;

    private DeviceControlUtil() {

    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static DeviceControlUtil getInstance() {
        if (null == instance) {
            instance = new DeviceControlUtil();
        }
        return instance;
    }

    public boolean isControlNull() {
        return null == deviceControl;
    }

    /**
     * 首次连接设备，装入设备操作类
     *
     * @param context            上下文
     * @param deviceCode         设备标记
     * @param bluetoothEarphones 蓝牙
     */
    public boolean connectDevice(Context context, String deviceCode, BluetoothDevice bluetoothEarphones) {
        // A control is built only when none is held, so a later call with a different deviceCode
        // still reuses the existing control and connects through it.
        if (null == deviceControl) {
            // Any other code leaves the field null, so the method returns false and no connect is
            // attempted.
            if (EarphoneData.SCHEME_BES2500.equals(deviceCode)) {
                deviceControl = new BES2500DeviceControl(context);
            }
        }
        if (deviceControl != null) {
            deviceControl.connectDevice(bluetoothEarphones);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 断开当前连接
     */
    public void disconnectDevice() {
        // Only asks the control to disconnect and keeps it, unlike onDeviceDisConnect, so later
        // calls still reach the same control.
        if (null != deviceControl) {
            deviceControl.disConnect();
        }
    }


    /**
     * 已连接的设备断开连接通知设备类
     */
    public void onDeviceDisConnect() {
        if (null != deviceControl) {
            deviceControl.onDisconnect();
        }
        // Dropping the reference after onDisconnect (which clears the earphone data and releases
        // the control) makes every later call a no-op until connectDevice installs a new control.
        deviceControl = null;
    }

    /**
     * 手机蓝牙成功断开连接，通知设备类
     */
    public void onBluetoothDisconnect() {
        // Phone-side Bluetooth disconnect keeps the control in place; only onDeviceDisConnect
        // removes it.
        if (null != deviceControl) {
            deviceControl.onBluetoothDisconnect();
        }
    }

    public boolean isConnected() {
        if (null != deviceControl) {
            return deviceControl.isConnected();
        } else {
            return false;
        }
    }

    public void onConnected() {
        if (null != deviceControl) {
            deviceControl.onConnected();
        }
    }

    public void setEarphoneData(EarphoneData earphoneData) {
        if (null != deviceControl) {
            deviceControl.setEarphoneData(earphoneData);
        }
    }

    /**
     * Reads the protected earphoneData field directly, which this package allows, and returns an
     * empty string when there is no control or no data, for example after onDisconnect has cleared
     * it.
     */
    public String getEarphoneName() {
        return deviceControl != null && deviceControl.earphoneData != null ? deviceControl.earphoneData.getName() : "";
    }

    public String getEarphonePid() {
        return deviceControl != null && deviceControl.earphoneData != null ? deviceControl.earphoneData.getPId() : "";
    }

    public boolean isSingleConnect() {
        if (null != deviceControl) {
            return deviceControl.isSingleConnect();
        } else {
            return false;
        }
    }

    /**
     * 获取设备电量
     */
    public void getDeviceBattery() {
        if (null != deviceControl) {
            deviceControl.getDeviceBattery();
        }
    }

    /**
     * 获取设备ANC模式
     */
    public void getDeviceANCMode() {
        if (null != deviceControl) {
            deviceControl.getDeviceANCMode();
        }
    }

    /**
     * 设置ANC模式
     */
    public void setDeviceANCMode(int ancMode) {
        if (null != deviceControl) {
            deviceControl.setDeviceANCMode(ancMode);
        }
    }

    /**
     * 获取设备EQ模式
     */
    public void getDeviceEq() {
        if (null != deviceControl) {
            deviceControl.getDeviceEq();
        }
    }

    /**
     * 设置DeviceEQ模式
     */
    public void setDeviceEq(String presetName, float preamp, float[] bandFrequencies, float[] bandGains, float[] bandQFactors) {
        if (null != deviceControl) {
            deviceControl.setDeviceEq(presetName, preamp, bandFrequencies, bandGains, bandQFactors);
        }
    }

    /**
     * 获取设备自定义按键
     */
    public void getDeviceCustomKey() {
        if (null != deviceControl) {
            deviceControl.getDeviceCustomKey();
        }
    }

    /**
     * 设置设备自定义按键
     */
    public void setDeviceCustomKey(CustomKeyItem keyItem, CustomKeyFunctionItem funcItem, boolean isSetLeft) {
        if (null != deviceControl) {
            deviceControl.setDeviceCustomKey(keyItem, funcItem, isSetLeft);
        }
    }

    /**
     * 重置自定义按键
     */
    public void resetCustomKey() {
        if (null != deviceControl) {
            deviceControl.resetCustomKey();
        }
    }


    /**
     * 获取设备固件版本
     */
    public void getDeviceFirmwareVersion() {
        if (null != deviceControl) {
            deviceControl.getDeviceFirmwareVersion();
        }
    }

    /**
     * 恢复出厂设置
     */
    public void restore(String deviceName) {
        if (null != deviceControl) {
            deviceControl.restore(deviceName);
        }
    }

    /**
     * 设置设备名称
     */
    public void setDeviceName(String sendName) {
        if (null != deviceControl) {
            deviceControl.setDeviceName(sendName);
        }
    }

    public void initUpgrade(){
        if (null != deviceControl) {
            deviceControl.initUpgrade();
        }
    }

    public void startUpgrade(File file){
        if (null != deviceControl) {
            deviceControl.startUpgrade(file);
        }
    }

    public void abortUpgrade(){
        if (null != deviceControl) {
            deviceControl.abortUpgrade();
        }
    }

    public void destroyUpgrade(){
        if (null != deviceControl) {
            deviceControl.destroyUpgrade();
        }
    }

    /**
     * Returns false when no control is held, so callers cannot tell "no control" apart from a
     * control that answered false.
     */
    public boolean deviceDisconnectWhenUpgrade(int upgradeState){
        if (null != deviceControl) {
            return deviceControl.deviceDisconnectWhenUpgrade(upgradeState);
        }
        return false;
    }

    /**
     * Same null rule as the other queries: no control means false.
     */
    public boolean hasStopConnectProfile() {
        if (null != deviceControl) {
            return deviceControl.hasStopConnectProfile();
        }
        return false;
    }

    public boolean hasToWaitingToConnect() {
        if (null != deviceControl) {
            return deviceControl.hasToWaitingToConnect();
        }
        return false;
    }
}
