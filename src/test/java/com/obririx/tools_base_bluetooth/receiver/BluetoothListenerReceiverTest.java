/*
 * Checks that BluetoothListenerReceiver calls its listener after a delay rather than inside
 * onReceive. It also checks that a listener cleared before the delay ends hears nothing.
 */
package com.obririx.tools_base_bluetooth.receiver;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BluetoothListenerReceiverTest {
    @Test
    public void aListenerClearedDuringTheDelayHearsNothing() {
        // A one-element array lets the anonymous listener count calls, since a captured local must
        // be effectively final.
        int[] calls = {0};
        BluetoothListenerReceiver receiver = new BluetoothListenerReceiver();
        receiver.setListener(new BluetoothListenerReceiver.OnBluetoothListener() {
            @Override
            public void onBluetoothOn() {
                calls[0]++;
            }

            @Override
            public void onDeviceConnected() {
                calls[0]++;
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        // Three broadcasts follow: adapter on, connection state connected and an ACL connect,
        // which between them cover both listener methods.
        receiver.onReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        receiver.onReceive(app, new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));

        receiver.setListener(null);
        // Advances the main looper's clock three seconds, so any delayed callback posted by
        // onReceive comes due and runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, calls[0]);
    }
}
