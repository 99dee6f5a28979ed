/*
 * Turns Bluetooth system broadcasts into calls on one replaceable OnBluetoothListener. Adapter
 * power changes map to the four on/off callbacks, and both connection-state and ACL link
 * broadcasts map to connected and disconnected. The "on" and "connected" callbacks are posted
 * after a delay, while the off, turning and disconnected callbacks run at once inside onReceive,
 * so an off event can reach the listener before an earlier delayed on. Broadcasts with no listener
 * set are dropped, and actions or states not listed are ignored.
 */
package com.obririx.tools_base_bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * 监听蓝牙的接收器
 */
public class BluetoothListenerReceiver extends BroadcastReceiver {

    private OnBluetoothListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing EXTRA_STATE reads as 0, which matches none of the four adapter states
                // (10 to 13), so such an intent does nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Log.e("BluetoothListener", "STATE_ON");
                        if (listener != null) {
                            // The Handler binds to the looper of the thread running onReceive. The
                            // listener field is read again when the 2500 ms delay ends, so whoever
                            // is set at that moment gets the call, and pending posts are never
                            // cancelled.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) listener.onBluetoothOn();
                                }
                            }, 2500);
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if (listener != null) listener.onBluetoothOff();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        if (listener != null) listener.onBluetoothTurningOn();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (listener != null) listener.onBluetoothTurningOff();
                        break;
                }
                break;
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                // Here the default of 0 for a missing extra equals STATE_DISCONNECTED, so such an
                // intent yields onDeviceDisconnected.
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                switch (connectionState) {
                    case BluetoothAdapter.STATE_CONNECTED:
                        if (listener != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) listener.onDeviceConnected();
                                }
                            }, 1000);
                        }
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        if (listener != null) listener.onDeviceDisconnected();
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                // If both this broadcast and a STATE_CONNECTED connection broadcast arrive, the
                // listener gets onDeviceConnected twice: once about 1000 ms after the first and
                // once about 1800 ms after this one.
                if (listener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onDeviceConnected();
                        }
                    }, 1800);
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                if (listener != null) listener.onDeviceDisconnected();
                break;
        }
    }

    public void setListener(OnBluetoothListener listener) {
        this.listener = listener;
    }

    /**
     * A class with empty bodies rather than an interface, so callers override only the callbacks
     * they need.
     */
    @SuppressWarnings({"EmptyMethod"})
    public static class OnBluetoothListener {

        public void onBluetoothOn() {

        }

        public void onBluetoothOff() {

        }

        public void onBluetoothTurningOn() {

        }

        public void onBluetoothTurningOff() {

        }

        public void onDeviceConnected() {

        }

        public void onDeviceDisconnected() {

        }
    }
}
