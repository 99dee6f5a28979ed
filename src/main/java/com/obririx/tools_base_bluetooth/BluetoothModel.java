/*
 * Watches Bluetooth adapter and link broadcasts for an Activity and turns them into
 * connection-profile work plus optional app callbacks. initBlueTooth gets the adapter and
 * registers a BluetoothListenerReceiver. On power-on, device connect and device disconnect the
 * receiver's callbacks run connectProfile, on power-off they call the OnServiceConnectListener
 * directly, and each then notifies the BluetoothChangeListener. connectProfile skips the listener
 * when the activity is finishing or hasStopConnectProfile says so. setOnServiceConnectListener
 * must come before events arrive, and destroyBluetooth unregisters the receiver.
 */
package com.obririx.tools_base_bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.obririx.tools_base_bluetooth.receiver.BluetoothListenerReceiver;

public class BluetoothModel {
    private BluetoothAdapter mBluetoothAdapter;
    private int retryCount = 0;// A2dp 代理连接时重试次数
    // BluetoothListenerReceiver 蓝牙连接状态变化监听器
    private BluetoothListenerReceiver receiver;
    private boolean hasPermission = false;// 定位权限

    //A2dp
    private BluetoothA2dp mA2dpProfileProxy;
    //上下文
    protected Activity activity;

    /**
     * The activity supplies system services, receiver registration and the isFinishing check used
     * by connectProfile.
     */
    public BluetoothModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * 销毁蓝牙相关监听
     */
    public void destroyBluetooth(boolean hasPermission) {
        // receiver is set only by initBlueTooth, so calling this before it does nothing.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * 蓝牙相关初始化
     */
    public void initBlueTooth(final BluetoothChangeListener bluetoothChangeListener) {
        // The adapter is null on hardware without Bluetooth, which isBluetoothEnable tolerates.
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // 注册蓝牙连接状态监听器
        receiver = new BluetoothListenerReceiver();
        // Every callback runs this model's own step first and only then notifies the caller's
        // listener, which may be null.
        receiver.setListener(new BluetoothListenerReceiver.OnBluetoothListener() {
            @Override
            public void onBluetoothOn() {
                connectProfile();
                if (bluetoothChangeListener != null) {
                    bluetoothChangeListener.onBluetoothOn();
                }
            }

            @Override
            public void onDeviceConnected() {
                Log.e("BluetoothModel","onDeviceConnected");
                retryCount = 0;
                connectProfile();
                if (bluetoothChangeListener != null) {
                    bluetoothChangeListener.onDeviceConnected();
                }

            }

            @Override
            public void onDeviceDisconnected() {
                retryCount = 0;
                Log.e("BluetoothModel","onDeviceDisconnected");
                connectProfile();
                if (bluetoothChangeListener != null) {
                    bluetoothChangeListener.onDeviceDisconnected();
                }
            }

            @Override
            public void onBluetoothOff() {
				// Power-off bypasses connectProfile, so neither the finishing check nor
				// hasStopConnectProfile applies here.
				afterServiceConnected();
                if (bluetoothChangeListener != null) {
                    bluetoothChangeListener.onBluetoothOff();
                }
            }

        });
        activity.registerReceiver(receiver, makeBluetoothFilter());


    }

    private IntentFilter makeBluetoothFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        // Adapter power changes, ACL link changes and adapter connection-state changes are the
        // only broadcasts the receiver gets.
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        return intentFilter;
    }



    /**
     * 检查蓝牙是否开启
     *
     * @return boolean
     */
    public boolean isBluetoothEnable() {
        // False before initBlueTooth has run or when the device has no adapter.
        return null != mBluetoothAdapter && mBluetoothAdapter.isEnabled();
    }

    /**
     * A2dp 连接
     */
    public void connectProfile() {
        if (activity.isFinishing()) {
            return;
        }
        if (hasStopConnectProfile()) {
            return;
        }
        afterServiceConnected();
    }

    /**
     * A2DP 连接Service 后操作
     */
    private void afterServiceConnected(){
        // Called without a null check, so setOnServiceConnectListener must precede initBlueTooth
        // events and connectProfile calls.
        onServiceConnectListener.afterServiceConnected();
    }

    // onServiceConnectListener 连接蓝牙成功后动作

    private OnServiceConnectListener onServiceConnectListener;

    public interface OnServiceConnectListener{
        void afterServiceConnected();
    }

    public void setOnServiceConnectListener(OnServiceConnectListener onServiceConnectListener){
        this.onServiceConnectListener = onServiceConnectListener;
    }


	/**
	 * False here, so only a finishing activity stops connectProfile unless a subclass overrides
	 * this.
	 */
	public boolean hasStopConnectProfile(){
		return false;
	}
    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public boolean isHasPermission() {
        return hasPermission;
    }

}
