/* Stand-in for the chip vendor's SDK (BesOtaService), which no registry serves: one SPP (RFCOMM)
   link to the earphone that carries the command frames and streams the firmware image. */
package com.jalnefen.base_tools_bes2500.besnew.bessdk.service;

/*
 * Protocol of this stand-in (the earphone stand-in implements the other end):
 *
 * Link: the constructor opens BluetoothDevice.createRfcommSocketToServiceRecord(serviceUUID) to
 * the device with the config's MAC, on a background thread. BesSdkConstants
 * .BES_OTA_SERVICE_OTA_UUID_OLD is the command link, BES_OTA_SERVICE_OTA_UUID the upgrade link.
 *
 * Frames: every message on either link, both ways, is 5 header bytes (target 00, command,
 * sequence 01, last-layer 00, payload length 0..255 unsigned) followed by that many payload
 * bytes: the layout BES2500DeviceControl builds. sendData writes its bytes unchanged. Each frame
 * the device sends is reported as one onStateChangedMessage(668, ArrayUtil.toHex(frame)), e.g.
 * "00,27,01,00,05,01,03,50,50,64".
 *
 * Upgrade (startDataTransfer, on the upgrade link):
 *   app -> device   00 80 01 00 08 | size (4 bytes LE) | CRC-32 of the file (4 bytes LE)
 *   app -> device   00 82 01 00 LL | next LL bytes of the file (LL = 255; the last frame may be
 *                   shorter), until size bytes are sent
 *   device -> app   00 81 01 00 01 | status, sent once the device holds size bytes:
 *                   01 = the CRC-32 matches, 00 = rejected
 * A begin frame (80) always starts a new image: the device drops any bytes of an earlier one
 * (stopDataTransfer just stops sending). Progress is the percentage of the file's bytes written,
 * reported each time it changes.
 * Status 01 gives onSuccessMessage(0), 00 gives onErrorMessage(2372 OTA_CMD_WHOLE_CRC_CHECK_ERROR);
 * no file path, an unreadable file or no link gives onErrorMessage(2368 OTA_START_OTA_ERROR).
 * A second startDataTransfer while one runs is ignored.
 *
 * State codes: 443 connecting (at construction), 666 connected, then 2307 on the upgrade link,
 * 444 disconnected: exactly once per service, after disconnected(), a failed connect or a link
 * the device closed. isConnect is true before 666 and false before 444. Every listener call is
 * made on the main looper. The app reads on one thread and writes on one other thread, both
 * alive until the link is closed.
 */

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.jalnefen.base_tools_bes2500.besnew.bessdk.BesSdkConstants;
import com.jalnefen.base_tools_bes2500.besnew.bessdk.service.base.BesServiceConfig;
import com.jalnefen.base_tools_bes2500.besnew.bessdk.service.base.BesServiceListener;
import com.jalnefen.base_tools_bes2500.besnew.bessdk.utils.ArrayUtil;
import com.jalnefen.base_tools_bes2500.besnew.sdk.ota.OTADfuInfo;
import com.jalnefen.base_tools_bes2500.besnew.sdk.ota.OTATask;
import com.jalnefen.base_tools_bes2500.besnew.sdk.ota.RemoteOTAConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;

public class BesOtaService {

    private static final int CMD_OTA_BEGIN = 0x80;
    private static final int CMD_OTA_RESULT = 0x81;
    private static final int CMD_OTA_DATA = 0x82;
    private static final int CHUNK = 255;

    public volatile boolean isConnect;
    public BesServiceConfig mConfig;

    private final BesServiceListener listener;
    private final Handler mainHandler;
    /** Every write runs on this one thread, which lives as long as the link. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> newThread(r, "BesOtaWriter"));
    private BluetoothSocket socket;
    private boolean closed;
    private volatile OutputStream out;
    private volatile RemoteOTAConfig otaConfig;
    /** Token of the running transfer; null when none runs. */
    private final AtomicReference<Object> transfer = new AtomicReference<>();

    public BesOtaService(BesServiceConfig config, BesServiceListener listener, Context context) {
        this.mConfig = config;
        this.listener = listener;
        this.mainHandler = new Handler(context.getMainLooper());
        reportState(443, "connecting");
        newThread(this::connectAndRead, "BesOtaReader").start();
    }

    private static Thread newThread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void connectAndRead() {
        try {
            BluetoothSocket s = BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(mConfig.getDevice().getDeviceMAC())
                    .createRfcommSocketToServiceRecord(mConfig.getServiceUUID());
            synchronized (this) {
                if (closed) {
                    s.close();
                    return;
                }
                socket = s;
            }
            s.connect();
            DataInputStream in = new DataInputStream(s.getInputStream());
            synchronized (this) {
                if (closed) {
                    return;
                }
                out = s.getOutputStream();
                isConnect = true;
                reportState(666, "connected");
                if (BesSdkConstants.BES_OTA_SERVICE_OTA_UUID.equals(mConfig.getServiceUUID())) {
                    reportState(2307, "OTA connected");
                }
            }
            while (true) {
                byte[] frame = new byte[5];
                in.readFully(frame);
                frame = Arrays.copyOf(frame, 5 + (frame[4] & 0xFF));
                in.readFully(frame, 5, frame.length - 5);
                reportState(668, ArrayUtil.toHex(frame));
                if ((frame[1] & 0xFF) == CMD_OTA_RESULT && frame.length > 5 && transfer.getAndSet(null) != null) {
                    if (frame[5] == 1) {
                        mainHandler.post(() -> listener.onSuccessMessage(0, mConfig.getDevice()));
                    } else {
                        reportError(2372);
                    }
                }
            }
        } catch (IOException e) {
            disconnected();
        }
    }

    public void disconnected() {
        BluetoothSocket s;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            isConnect = false;
            out = null;
            s = socket;
            writer.shutdown();
        }
        transfer.set(null);
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        reportState(444, "disconnected");
    }

    public void sendData(byte[] data) {
        onWriter(() -> {
            try {
                write(data, null);
            } catch (IOException e) {
                disconnected();
            }
        });
    }

    private synchronized void onWriter(Runnable r) {
        if (!closed) {
            writer.execute(r);
        }
    }

    public void setOtaConfig(RemoteOTAConfig config) {
        this.otaConfig = config;
    }

    public void startDataTransfer(OTADfuInfo info, OTATask.StatusListener statusListener) {
        RemoteOTAConfig config = otaConfig;
        if (config == null || config.getLocalPath() == null || !isConnect) {
            reportError(2368);
            return;
        }
        Object token = new Object();
        if (!transfer.compareAndSet(null, token)) {
            return;
        }
        File file = new File(config.getLocalPath());
        onWriter(() -> sendImage(file, statusListener, token));
    }

    public void stopDataTransfer() {
        transfer.set(null);
    }

    private void sendImage(File file, OTATask.StatusListener statusListener, Object token) {
        byte[] image;
        try {
            image = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            if (transfer.compareAndSet(token, null)) {
                reportError(2368);
            }
            return;
        }
        CRC32 crc = new CRC32();
        crc.update(image);
        byte[] begin = new byte[8];
        putLe(begin, 0, image.length);
        putLe(begin, 4, (int) crc.getValue());
        try {
            if (!write(frame(CMD_OTA_BEGIN, begin, 0, 8), token)) {
                return;
            }
            int lastPercent = -1;
            for (int off = 0; off < image.length; off += CHUNK) {
                int n = Math.min(CHUNK, image.length - off);
                if (!write(frame(CMD_OTA_DATA, image, off, n), token)) {
                    return;
                }
                int percent = (int) ((off + n) * 100L / image.length);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    mainHandler.post(() -> statusListener.onOTAProgressChanged(percent, mConfig.getDevice()));
                }
            }
        } catch (IOException e) {
            disconnected();
        }
    }

    /**
     * With a token, writes only while that transfer is the running one. Returns false when
     * nothing was written.
     */
    private boolean write(byte[] bytes, Object token) throws IOException {
        OutputStream o = out;
        if (o == null || (token != null && transfer.get() != token)) {
            return false;
        }
        o.write(bytes);
        o.flush();
        return true;
    }

    private static byte[] frame(int cmd, byte[] src, int off, int len) {
        byte[] frame = new byte[5 + len];
        frame[1] = (byte) cmd;
        frame[2] = 1;
        frame[4] = (byte) len;
        System.arraycopy(src, off, frame, 5, len);
        return frame;
    }

    private static void putLe(byte[] dst, int at, int value) {
        for (int i = 0; i < 4; i++) {
            dst[at + i] = (byte) (value >>> (8 * i));
        }
    }

    private void reportState(int code, String message) {
        mainHandler.post(() -> listener.onStateChangedMessage(code, message, mConfig.getDevice()));
    }

    private void reportError(int code) {
        mainHandler.post(() -> listener.onErrorMessage(code, mConfig.getDevice()));
    }
}
