/*
 * Bluetooth event callbacks with empty bodies, so subclasses override only the events they need.
 */
package com.obririx.tools_base_bluetooth;

/**
 * describe : 蓝牙变化监听器
 */
public class BluetoothChangeListener {

    public void onBluetoothOn(){};

    public void onBluetoothOff(){};

    public void onDeviceDisconnected(){};

    public void onDeviceConnected(){};

}
