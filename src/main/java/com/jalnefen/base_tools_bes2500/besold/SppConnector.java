package com.jalnefen.base_tools_bes2500.besold;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.jalnefen.base_tools_bes2500.besnew.bessdk.BesSdkConstants;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The single SPP (RFCOMM) link of the old upgrade model. isOld picks the older OTA service UUID.
 */
public class SppConnector {

    private static final SppConnector connector = new SppConnector();

    private BluetoothSocket socket;
    private OutputStream out;

    public static SppConnector getConnector() {
        return connector;
    }

    /**
     * Starts connecting in the background, closing any earlier link. Returns true once the attempt
     * has started.
     */
    public synchronized boolean connect(BluetoothDevice device, boolean isOld) {
        disconnect();
        try {
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(isOld
                    ? BesSdkConstants.BES_OTA_SERVICE_OTA_UUID_OLD : BesSdkConstants.BES_OTA_SERVICE_OTA_UUID);
            socket = s;
            new Thread(() -> {
                try {
                    s.connect();
                    synchronized (SppConnector.this) {
                        if (socket == s) {
                            out = s.getOutputStream();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }, "SppConnector").start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
        out = null;
    }

    /**
     * Thread-safe. False when there is no connected link or the write fails.
     */
    public synchronized boolean write(byte[] data) {
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
