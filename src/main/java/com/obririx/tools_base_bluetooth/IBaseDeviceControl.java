package com.obririx.tools_base_bluetooth;

import android.bluetooth.BluetoothDevice;

import java.io.File;

/**
 * 设备控制事件监听
 */
public abstract class IBaseDeviceControl {

    /**
     * 建立Control 执行Init
     */
    public abstract void init();

    /**
     * 开始升级相关操作第一步
     */
    public abstract void startUpgrade(File file);

    /**
     * 销毁upgrade 相关内容
     */
    public abstract void destroyUpgrade();

    /**
     * 判断升级前是否需要重连
     * @param state 状态
     * @return 升级前是否需要重连
     */
    public abstract boolean deviceDisconnectWhenUpgrade(int state);


    /**
     * 初始化 OTA 信息
     */
    public abstract void initUpgrade();
    /**
     * 中止 OTA 升级
     */
    public abstract void abortUpgrade();

    /**
     * 建立连接
     *
     * @param bluetoothDevice 连接的设备
     */
    public abstract void connectDevice(BluetoothDevice bluetoothDevice);

    /**
     * 调用断开连接
     */
    public abstract void disConnect();

    /**
     * 蓝牙创建连接时此命令的回调
     */
    public abstract void onConnected();

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * 断开Service 相关服务断开
     */
    public abstract void onDisconnect();

    /**
     * Every method here is abstract, so each subclass must implement this one too, even with an
     * empty body.
     */
    public abstract void onBluetoothDisconnect();


    /**
     * 是否停止profile 连接
     */
    public abstract boolean hasStopConnectProfile();

    /**
     * 是否已经连接
     */
    public abstract boolean isConnected();
}
