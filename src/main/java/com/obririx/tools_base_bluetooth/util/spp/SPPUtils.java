/*
 * Manages one classic Bluetooth serial (RFCOMM) link at a time and reports events to a single
 * OnBluetoothAction. Discovery results arrive through two receivers that onCreate registers and
 * onDestroy unregisters. connect starts a new ConnectTask, which opens the socket, posts
 * onConnectSuccess to the main thread, then reads and delivers incoming bytes from its background
 * thread until its volatile isRunning flag is cleared. The send methods write through that task's
 * socket on the caller's thread, and disConnect clears the flag, cancels the task and drops it;
 * mConnectTask and lastConnect hold the state these calls share.
 */
package com.obririx.tools_base_bluetooth.util.spp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.UUID;

/**
 * bluetooth SPP utils class
 */

public class SPPUtils {

    private static boolean mEnableLogOut = true;
    private ConnectTask mConnectTask;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private OnBluetoothAction mOnBluetoothAction;
    /**
     * Bound to the main looper, so the onConnectSuccess posted from the background thread runs on
     * the main thread.
     */
    private Handler handler=new Handler(Looper.getMainLooper());

    /**
     *
     * @param context Android Context to use for getting the BluetoothAdapter.
     * @param onBluetoothAction Implementation of OnBluetoothAction.
     */
    public SPPUtils(Context context, OnBluetoothAction onBluetoothAction) {
        this.mContext = context;
        mOnBluetoothAction = onBluetoothAction;
        mBluetoothAdapter = getBluetoothAdapter(context);
        Log.w("SPPUtils", "SPPUtils --> mOnBluetoothAction : " + mOnBluetoothAction);
    }

    /**
     * Uses the BluetoothManager system service when the context provides one. It falls back to the
     * static default adapter when the context is null or the service lookup returns null.
     */
    private static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager bluetoothManager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.i("SPPUtils", "[getBluetoothAdapter] No available BluetoothManager. " +
                    "BluetoothAdapter initialised with BluetoothAdapter.getDefaultAdapter().");
            return BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothManager.getAdapter();
    }

    /**
     * Requires a current task, meaning connect has created one and disConnect has not cleared it;
     * otherwise mConnectTask is null here and the call throws NullPointerException.
     */
    void setStopString(String stopString) {
        mConnectTask.stopString = stopString;
    }

    /**
     * Reflects the task's isRunning flag, which doInBackground sets before the socket connects, so
     * this is already true while a connection attempt is still pending.
     */
    public boolean isConnected() {
        if (mConnectTask != null) {
            return mConnectTask.isRunning;
        } else {
            return false;
        }
    }

    /**
     * Must run before discovery results are wanted, and must be paired with onDestroy, which
     * unregisters both receivers.
     */
    public void onCreate() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(mFinishFoundReceiver, filter);
    }

    /**
     * Clearing the flag ends the wait and read loops in doInBackground. cancel(true) also leads to
     * onCancelled, which closes the socket. The next connect is not held back by the last one.
     */
    public void disConnect() {
        Log.w("SPPUtils", "disConnect ");
        lastConnect = 0;
        if (mConnectTask != null) {
            mConnectTask.isRunning = false;
            mConnectTask.setIsRunning("disConnect", false);
            mConnectTask.cancel(true);
            mConnectTask = null;
        }
    }

    public void onDestroy() {
        try {
            logD("onDestroy，开始释放资源");
            disConnect();
            mContext.unregisterReceiver(mReceiver);
            mContext.unregisterReceiver(mFinishFoundReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling first means a call made during a running scan restarts it; found devices reach
     * the callback only while mReceiver is registered.
     */
    void startDiscovery() {
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (mOnBluetoothAction != null) {
                    mOnBluetoothAction.onFoundDevice(device);
                }
            }
        }
    };

    private final BroadcastReceiver mFinishFoundReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (mOnBluetoothAction != null) {
                    mOnBluetoothAction.onFinishFoundDevice();
                }
            }
        }
    };

    public void connect(BluetoothDevice device) {
        connect(device.getAddress());
    }

    private long lastConnect;

    /**
     * Calls within 5000 ms of the last accepted call return silently, with no onConnectFailed,
     * unless disConnect ran in between. Example: calls at t=0 and t=3000 ms start only the first
     * connection. lastConnect starts at 0, so the first call always passes. A call while the
     * previous task is still running reports onConnectFailed and leaves that task in place.
     */
    public void connect(String deviceMac) {
        if (System.currentTimeMillis() - lastConnect< 5000){
            return;
        }
        // The timestamp is taken before the running check, so a call rejected because a task is
        // still active also restarts the 5000 ms window.
        lastConnect = System.currentTimeMillis();

        // A task is kept only when AsyncTask reports it RUNNING and its own flag is still set. A
        // task whose flag was cleared, for example after a read failure, is replaced without being
        // cancelled.
        if (mConnectTask != null && mConnectTask.getStatus() == AsyncTask.Status.RUNNING && mConnectTask.isRunning) {
            if (mOnBluetoothAction != null) mOnBluetoothAction.onConnectFailed("有正在连接的任务");
        } else {
            mConnectTask = new ConnectTask();
            mConnectTask.onBluetoothAction = mOnBluetoothAction;
            try {
                // execute uses AsyncTask's serial executor, so a new task's doInBackground waits
                // until the previous one has returned.
                mConnectTask.execute(deviceMac);
                logD("ConnectTask execute --> deviceMac : " + deviceMac);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes raw bytes through the current task and blocks the calling thread for 50 ms; with no
     * task the bytes are dropped silently.
     */
    @SuppressLint("NewApi")
    public void send(byte[] bytes) {
        if (mConnectTask != null) {
            mConnectTask.sendWithShortSleep(bytes);
        }
    }

    /**
     * Parses the string with hexToByte and sends it through the 200 ms variant. A malformed string
     * throws NumberFormatException to the caller before anything is written.
     */
    public void send(String string) {
        if (mConnectTask != null) {
            mConnectTask.send(hexToByte(string));
        }
    }

    public boolean isBluetoothEnable() {
        return mBluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        mBluetoothAdapter.enable();
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept. For
     * example, (byte)0xF0 is -16, which gives "fffffff0" and then "f0"; the value 5 gives "5",
     * which is padded to "05".
     */
    public static String byte2Hex(byte b) {
        StringBuilder s = new StringBuilder(Integer.toHexString(b));
        if (s.length() > 2)
            s = new StringBuilder(s.substring(s.length() - 2));
        while (s.length() < 2)
            s.insert(0, "0");
        return s.toString();
    }

    /**
     * 将字节数组转换为16进制字符串
     *
     * @param bytes 字节数组
     */
    public static String byte2Hex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // For a Byte argument, %x adds 256 to negative values, so {10, -1} gives "0aff" in
            // lowercase with no separators.
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();

        return result;
    }

    /**
     * 将16进制字符串转换为字节数组
     */
    public static byte[] hexToByte(String hexStr) {
        // Spaces are removed, then digits are read in pairs; an odd trailing digit is ignored, so
        // "0A 1" gives the single byte 0x0A.
        hexStr = hexStr.replace(" ", "");
        int byteLen = hexStr.length() / 2;

        byte[] bytes = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            int loc = i * 2;
            String hexByte = "0x" + hexStr.substring(loc, loc + 1) + hexStr.substring(loc + 1, loc + 2);
            // Integer.decode reads the "0x" prefix as hexadecimal and throws NumberFormatException
            // for a non-hex pair. byteValue keeps the low 8 bits, so "FF" becomes 255 and then -1.
            Integer value = Integer.decode(hexByte);
            bytes[i] = value.byteValue();
        }
        return bytes;
    }

    static void setEnableLogOut() {
        mEnableLogOut = true;
    }

    private static void logD(String msg) {
        if (mEnableLogOut) Log.d("BLEUTILS", msg);
    }

    /**
     * Callbacks arrive on different threads. Found and discovery-finished come through the
     * receivers on the main thread, and onConnectSuccess runs on the main looper. onReceiveBytes
     * comes from the task's background thread, onSendBytes from whatever thread calls send, and
     * onConnectFailed from any of these.
     */
    public interface OnBluetoothAction {

        void onFoundDevice(BluetoothDevice device);

        void onFinishFoundDevice();

        void onConnectSuccess(BluetoothDevice device);

        void onConnectFailed(String reason);

        void onReceiveBytes(byte[] bytes);

        void onSendBytes(byte[] bytes);
    }

    /**
     * Connects and then runs a blocking read loop inside doInBackground. Each connect() that
     * starts a connection creates a new task.
     */
    @SuppressLint("StaticFieldLeak")
    private class ConnectTask extends AsyncTask<String, Byte[], Void> {

        private BluetoothAdapter bluetoothAdapter;
        /**
         * Volatile because disConnect clears it on the calling thread while the background read
         * loop polls it.
         */
        private volatile boolean isRunning = false;
        BluetoothDevice remoteDevice;
        BluetoothSocket bluetoothSocket;
        String stopString = "\r\n";
        OnBluetoothAction onBluetoothAction;

        ConnectTask() {
            bluetoothAdapter = getBluetoothAdapter(mContext);
        }

        public void setIsRunning(String functionName, boolean isRunning) {
            Log.w("isRunning", functionName + " " + isRunning);
            this.isRunning = isRunning;
        }

        @Override
        protected Void doInBackground(String... params) {
            logD("ConnectTask doInBackground");
            // Set first so that connect's running check rejects overlapping calls while this
            // attempt is still connecting.
            isRunning = true;
            setIsRunning("doInBackground", true);
            String deviceMac = params[0];
            try {
                // This is the standard Serial Port Profile service UUID, and the insecure socket
                // does not require an authenticated link key. getRemoteDevice throws
                // IllegalArgumentException for a malformed address, which the catch reports as
                // onConnectFailed.
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                remoteDevice = bluetoothAdapter.getRemoteDevice(deviceMac);
                bluetoothSocket = remoteDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            } catch (Exception e) {
                logD("获取Socket失败");
                isRunning = false;
                setIsRunning("bluetoothSocket", false);
                if (onBluetoothAction != null) onBluetoothAction.onConnectFailed("连接断开");
                e.printStackTrace();
                return null;
            }
            logD("ConnectTask bluetoothSocket : " + bluetoothSocket);
            if (bluetoothSocket == null) {
                onBluetoothAction.onConnectFailed("连接失败:获取Socket失败");
                isRunning = false;
                setIsRunning("bluetoothSocket == null", false);
                return null;
            }
            try {
                // Blocks this background thread until the link is up or fails. On failure the
                // socket is closed and the task ends without entering the read loop.
                bluetoothSocket.connect();
                logD("连接成功   bluetoothSocket.isConnected() " + bluetoothSocket.isConnected());

                // Reading starts right away while success is posted 1000 ms later, so
                // onReceiveBytes can arrive before onConnectSuccess.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    if (onBluetoothAction != null) onBluetoothAction.onConnectSuccess(remoteDevice);
                    }
                },1000);
            } catch (Exception e) {
                e.printStackTrace();
                logD("连接失败:" + e.getMessage());
                isRunning = false;
                setIsRunning("bluetoothSocket.connect()", false);
                onBluetoothAction.onConnectFailed("连接失败:" + e.getMessage());
                try {
                    if (bluetoothSocket != null) {
                        bluetoothSocket.close();
                        bluetoothSocket = null;
                    }
                } catch (IOException ignored) {
                }
                return null;
            }
            int readLength;
            // Holds the chunks read since the last delivery and is reset after each
            // onReceiveBytes.
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try {
                InputStream inputStream = bluetoothSocket.getInputStream();
                while (isRunning) {
                    logD("looping");
                    // Each read takes at most 256 bytes. Reads are joined until no more bytes
                    // are waiting, then delivered together.
                    byte[] buffer = new byte[256];
                    // Busy-wait until data arrives or the task is stopped
                    while (inputStream.available() == 0 && isRunning) {
                        if (System.currentTimeMillis() < 0) {
                            break;
                        }
                    }
                    // Because of the busy wait, read is only called when bytes are waiting, so
                    // clearing isRunning ends the loop without leaving a read blocked.
                    if (isRunning) {
                        try {
                            // If read returns -1 at end of stream, new byte[-1] throws
                            // NegativeArraySizeException, which the catch below turns into
                            // onConnectFailed and a stop.
                            readLength = inputStream.read(buffer);
                            byte[] temp = new byte[readLength];
                            System.arraycopy(buffer, 0, temp, 0, temp.length);
                            received.write(temp);
                            // Example: 300 waiting bytes give a 256-byte read with 44 still
                            // available, so nothing is delivered yet. The next pass reads the 44,
                            // finds 0 left and delivers all 300 at once.
                            if (inputStream.available() == 0) {
                                temp = received.toByteArray();
                                received.reset();
                                logD("当前收到的数据=>" + byte2Hex(temp));
                                logD("onBluetoothAction : " + onBluetoothAction);
                                onBluetoothAction.onReceiveBytes(temp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isRunning = false;
                            setIsRunning("onReceiveBytes", false);
                            onBluetoothAction.onConnectFailed("接收数据单次失败：" + e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isRunning = false;
                setIsRunning(" while (isRunning)", false);
                if (onBluetoothAction != null)
                    onBluetoothAction.onConnectFailed("接收数据失败：" + e.getMessage());
            } finally {
                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.close();
                        bluetoothSocket = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                logD("ConnectTask doInBackground finally");
            }
            return null;
        }

        /**
         * AsyncTask calls this on the main thread, in place of onPostExecute, once doInBackground
         * has returned after cancel. It repeats the flag reset and closes whatever socket remains.
         */
        @SuppressLint("NewApi")
        @Override
        protected void onCancelled() {
            try {
                logD("AsyncTask 开始释放资源");
                isRunning = false;
                setIsRunning("onCancelled", false);
                if (bluetoothSocket != null) {
                    if (bluetoothSocket.getOutputStream() != null) {
                        bluetoothSocket.getOutputStream().flush();
                        bluetoothSocket.getOutputStream().close();
                    }
                    if (bluetoothSocket.getInputStream() != null) {
                        bluetoothSocket.getInputStream().close();
                    }
                    bluetoothSocket.close();
                    bluetoothSocket = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (onBluetoothAction != null)
                    onBluetoothAction.onConnectFailed("接收数据失败：" + e.getMessage());
            }
        }

        @SuppressLint("NewApi")
        void sendWithShortSleep(byte[] bytes) {
            try {
                if (bluetoothSocket != null && isRunning) {
                    if (bluetoothSocket.getOutputStream() != null) {
                        bluetoothSocket.getOutputStream().write(bytes);
                    }
                    onBluetoothAction.onSendBytes(bytes);
                }
                Thread.sleep(50);
            } catch (Exception e) {
                isRunning = false;
                setIsRunning("sendWithShortSleep", false);
                if (onBluetoothAction != null) onBluetoothAction.onConnectFailed("连接断开");
                e.printStackTrace();
            }
        }

        @SuppressLint("NewApi")
        void send(byte[] bytes) {
            // Same rules as sendWithShortSleep, but the caller is blocked for 200 ms instead of 50
            // ms.
            try {
                if (bluetoothSocket != null && isRunning) {
                    if (bluetoothSocket.getOutputStream() != null) {
                        bluetoothSocket.getOutputStream().write(bytes);
                    }
                    onBluetoothAction.onSendBytes(bytes);
                }
                Thread.sleep(200);
            } catch (Exception e) {
                isRunning = false;
                setIsRunning("send", false);
                if (onBluetoothAction != null) onBluetoothAction.onConnectFailed("连接断开");
                e.printStackTrace();
            }
        }
    }
}
