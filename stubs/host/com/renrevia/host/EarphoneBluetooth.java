/* Robolectric wiring for the stand-in earphone (a device these machines lack): puts it in the
   Bluetooth adapter as a bonded, connected device, lets BLE scans see its advertisement and
   connects every socket the app opens to it. */
package com.renrevia.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Use: {@code @Config(shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class,
 * EarphoneBluetooth.Scanner.class})}, then {@code EarphoneBluetooth.install(earphone)} before the
 * app looks for it.
 * <p>
 * Robolectric's own BluetoothSocket shadow hands out one static socket over piped streams;
 * here each socket gets its own pair of in-memory pipes, which any thread may read or write
 * (java.io piped streams fail once the thread that last wrote has ended).
 */
public class EarphoneBluetooth {
    private static final List<Earphone> installed = new ArrayList<>();

    /** Turns Bluetooth on and adds the earphone to the bonded devices, connected. */
    public static void install(Earphone earphone) {
        synchronized (installed) {
            installed.add(earphone);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(earphone.getMac());
        Shadow.<Device>extract(device).earphone = earphone;
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setConnected(true);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
    }

    /**
     * Connects or drops the earphone's Bluetooth link to the phone, as when it is taken out of
     * or put back into its box: drops its sockets and sends the ACL broadcast.
     */
    public static void setConnected(Earphone earphone, boolean connected) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earphone.getMac());
        shadowOf(device).setConnected(connected);
        if (!connected) {
            earphone.dropLinks();
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(connected
                ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Drops the links of every installed earphone, as when the app's process ends. */
    static void dropAll() {
        synchronized (installed) {
            for (Earphone earphone : installed) {
                earphone.dropLinks();
            }
            installed.clear();
        }
    }

    /**
     * Flags, manufacturer data (test company id FFFF, MAC, product id) and the complete name.
     */
    private static ScanResult advertisement(BluetoothDevice device, Earphone earphone) {
        byte[] mac = new byte[6];
        String[] parts = earphone.getMac().split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        byte[] pid = earphone.productId();
        byte[] name = earphone.getName().getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[3 + 4 + mac.length + pid.length + 2 + name.length];
        int i = 0;
        adv[i++] = 2;
        adv[i++] = 0x01;
        adv[i++] = 0x06;
        adv[i++] = (byte) (3 + mac.length + pid.length);
        adv[i++] = (byte) 0xFF;
        adv[i++] = (byte) 0xFF;
        adv[i++] = (byte) 0xFF;
        System.arraycopy(mac, 0, adv, i, mac.length);
        i += mac.length;
        System.arraycopy(pid, 0, adv, i, pid.length);
        i += pid.length;
        adv[i++] = (byte) (1 + name.length);
        adv[i++] = 0x09;
        System.arraycopy(name, 0, adv, i, name.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos());
    }

    /**
     * The earphone's device (Robolectric keeps one device object per address for each test):
     * named by the earphone's current name, it opens sockets to the earphone.
     */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice realDevice;
        private Earphone earphone;

        @Implementation
        @Override
        protected String getName() {
            return earphone != null ? earphone.getName() : super.getName();
        }

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            return newSocket(uuid);
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            return newSocket(uuid);
        }

        private BluetoothSocket newSocket(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            Socket shadow = Shadow.extract(socket);
            shadow.device = realDevice;
            shadow.earphone = earphone;
            shadow.uuid = uuid;
            return socket;
        }
    }

    /** A socket whose streams lead to the earphone of its device once connected. */
    @Implements(BluetoothSocket.class)
    public static class Socket {
        private BluetoothDevice device;
        private Earphone earphone;
        private UUID uuid;
        private final Pipe up = new Pipe();
        private final Pipe down = new Pipe();
        private volatile boolean connected;

        @Implementation
        protected void connect() throws IOException {
            if (up.closed) {
                throw new IOException("socket closed");
            }
            if (earphone == null || !device.isConnected() || !Earphone.offers(uuid)) {
                throw new IOException("read failed, socket might closed or timeout, read ret: -1");
            }
            connected = true;
            earphone.serve(uuid, up.input, down.output);
        }

        @Implementation
        protected InputStream getInputStream() {
            return down.input;
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return up.output;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected void close() {
            connected = false;
            up.close();
            down.close();
        }
    }

    /**
     * Lets every scan see the advertisements of the installed earphones, on the main looper, one
     * advertising interval (100 ms) after the scan starts.
     */
    @Implements(BluetoothLeScanner.class)
    public static class Scanner extends ShadowBluetoothLeScanner {
        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            super.startScan(filters, settings, callback);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    Earphone earphone = Shadow.<Device>extract(device).earphone;
                    if (earphone == null) {
                        continue;
                    }
                    ScanResult result = advertisement(device, earphone);
                    if (getScanCallbacks().contains(callback) && (filters == null || filters.isEmpty()
                            || filters.stream().anyMatch(f -> f.matches(result)))) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
            }, 100);
        }
    }

    /** One direction of a link. Reads block until bytes come or the pipe is closed (then -1). */
    private static final class Pipe {
        private byte[] buf = new byte[1024];
        private int start;
        private int end;
        private volatile boolean closed;

        final InputStream input = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    while (start == end && !closed) {
                        try {
                            Pipe.this.wait();
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                    }
                    if (start == end) {
                        return -1;
                    }
                    int n = Math.min(len, end - start);
                    System.arraycopy(buf, start, b, off, n);
                    start += n;
                    return n;
                }
            }

            @Override
            public int available() throws IOException {
                synchronized (Pipe.this) {
                    if (closed && start == end) {
                        throw new IOException("socket closed");
                    }
                    return end - start;
                }
            }

            @Override
            public void close() {
                Pipe.this.close();
            }
        };

        final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    if (closed) {
                        throw new IOException("socket closed");
                    }
                    if (end + len > buf.length) {
                        byte[] grown = new byte[Math.max(buf.length, 2 * (end - start + len))];
                        System.arraycopy(buf, start, grown, 0, end - start);
                        end -= start;
                        start = 0;
                        buf = grown;
                    }
                    System.arraycopy(b, off, buf, end, len);
                    end += len;
                    Pipe.this.notifyAll();
                }
            }

            @Override
            public void close() {
                Pipe.this.close();
            }
        };

        synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
