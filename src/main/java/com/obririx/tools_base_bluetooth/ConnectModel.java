/*
 * Finds a target device by BLE advertisement first and falls back to probing already connected
 * bonded devices over SPP. startConnect checks GPS on older Android, then scanLeDevice runs a
 * 10-second scan. Results from named devices are parsed for manufacturer-specific data, which goes
 * to analysisCustomData. When the timeout fires, each bonded device that reports a connection is
 * tried in turn through SPPUtils, with a 15-second limit each. This continues until isDeviceFound
 * accepts a reply or the candidates run out and connectFail is called. Calling cancelScan before
 * the timeout skips the SPP fallback.
 */
package com.obririx.tools_base_bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obririx.tools_base_bluetooth.util.spp.SPPUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * describe : 配置设备相关Model
 */
public abstract class ConnectModel{
    public static final int CLOSE_SCAN_SECOND = 10;
    /**
     * 指定并选择处于连接状态时，存储指定设备的 mac 地址
     */
    protected String connectAddress = "";
    /**
     * 标准连接类型的蓝牙地址
     */
    protected String targetConnectAddress;
    /**
     * 指定连接设备的 pid
     */
    protected String targetConnectPid;
    /**
     * 当前连接方式类型
     */
    protected String connectType;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Static, so a scan in one instance stops scanLeDevice from starting another in any instance
     * until cancelScan clears it.
     */
    public static boolean isScanning;
    public static final int OPEN_GPS_CODE = 10002;
    /**
     * Runs the scan timeout on the Looper of the thread that constructed the model.
     */
    private Handler mHandler;
    private final static long MAX_TRYING_TIME = 15 * 1000;//建立连接最长时间
    private SPPUtils sppUtils;//SPP连接工具
    protected Context context;//上下文

    public ConnectModel(Context context) {
        this.context = context;
        //获取BluetoothLeScanner实例
        getBluetoothLeScanner();
        sppUtils = new SPPUtils(context, initSppUtilAction());
        // The no-argument Handler needs a Looper on the current thread, so the constructor must
        // run on a thread that has one.
        mHandler = new Handler();
    }

    /**
     * 配置（BLE扫描，SPP连接）
     */
    public void startConnect() {
        //小于Android 12需要打开GPS才能扫描
        if (!BlueToothConstants.getGpsStatus(context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // For example, API 30 with GPS off ends here with no scan, while API 31 scans whatever
            // the GPS state.
            onGpsDisable();
        } else {
            scanLeDevice(CLOSE_SCAN_SECOND);
        }
    }

    /**
     * 扫描方式类型，自行继承实现
     */
    protected abstract void startScanning();

    /**
     * 扫描前提条件 GPS 未开启
     */
    protected abstract void onGpsDisable();


    /**
     * 解析自定义数据(需要继承实现)
     *
     * @param bytes 自定义数据
     */
    protected abstract void analysisCustomData(byte[] bytes);

    /**
     * 配置BLE配置SPP失败时怎么处理，需要继承ConnectModel的Responsitory实现
     */
    protected abstract void connectFail();

    /**
     * 配置BLE配置SPP成功时怎么处理
     * 切换必要的服务通道
     */
    protected void afterDeviceConnect() {
    }

    /**
     * 断开Service 相关服务断开
     */
    protected void afterDeviceDisConnect() {
    }


    /**
     * 断开连接，需要继承ConnectModel的Responsitory实现
     */
    public abstract void disConnect();

    /**
     * Called from onConnectSuccess with the connected SPPUtils; the attempt then ends through
     * onReceiveBytes, onConnectFailed or the 15-second timer.
     */
    protected abstract void checkDevice(SPPUtils sppUtils);

    /**
     * Returning true ends the walk over bonded devices without calling connectFail; false moves on
     * to the next candidate.
     */
    protected abstract boolean isDeviceFound(byte[] bytes);

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getConnectAddress() {
        return connectAddress;
    }

    public void setConnectAddress(String connectAddress) {
        this.connectAddress = connectAddress;
    }

    public String getTargetConnectPid() {
        return targetConnectPid;
    }

    public void setTargetConnectPid(String targetConnectPid) {
        this.targetConnectPid = targetConnectPid;
    }

    public String getTargetConnectAddress() {
        return targetConnectAddress;
    }

    public void setTargetConnectAddress(String targetConnectAddress) {
        this.targetConnectAddress = targetConnectAddress;
    }

    /**
     * 初始化BluetoothLeScanner
     */
    @SuppressLint("MissingPermission")
    protected void getBluetoothLeScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothLeScanner = adapter.getBluetoothLeScanner();
    }

    /**
     * 开启扫描
     *
     * @param inSecond 多少秒后停止扫描，不大于0时不自动停止
     */
    @SuppressLint("MissingPermission")
    protected void scanLeDevice(int inSecond) {
        Log.e("Bluetooth", "scanLeDevice    ---->     isScanning  :  " + isScanning);
        // The hook runs before the isScanning guard, so it is called on every request, even while
        // a scan is already running.
        startScanning();
        //正在扫描返回
        if (isScanning) {
            return;
        }
        //设置开始扫描为true
        isScanning = true;
        //定时停止扫描
        if (inSecond > 0) {
            // For example, 10 seconds gives a 10000 ms delay. The timeout is posted before
            // startScan, so it also ends an attempt in which no scan could start.
            mHandler.postDelayed(mScanRunnable, inSecond * 1000);
        }
        //获取bluetoothLeScanner（不为空）
        if (bluetoothLeScanner == null) {
            // The scanner is null while Bluetooth is off, so it is fetched again here. If it is
            // still null, no scan starts and the timeout above ends the attempt.
            getBluetoothLeScanner();
            if (bluetoothLeScanner == null) {
                return;
            }
        }
        //sdk >= 27的方法
        List<ScanFilter> filters = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            // A filter with no criteria matches every advertisement, and with ALL_MATCHES and low
            // latency each result reaches scanCallback as it is seen.
            ScanFilter scanFilter = builder.build();
            filters = Collections.singletonList(scanFilter);
            //扫描设置
            ScanSettings settings = new ScanSettings.Builder()
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            bluetoothLeScanner.startScan(filters, settings, scanCallback);
        } else {
            bluetoothLeScanner.startScan(scanCallback);
        }
    }

    /**
     * Removing mScanRunnable means bleScanTimeout never runs, so a subclass that calls this after
     * a match also prevents the SPP fallback.
     */
    protected void cancelScan() {
        if (isScanning) {
            isScanning = false;
        }
        //取消定时任务
        mHandler.removeCallbacks(mScanRunnable);
        //BLE 扫描关闭
        try {
            // Any exception here, such as from a null scanner, is printed and not rethrown.
            bluetoothLeScanner.stopScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ScanCallback，扫描结果回调，失败和成功都在此
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) {
                return;
            }
            ScanRecord scanRecord = result.getScanRecord();
            BluetoothDevice device = result.getDevice();
            if (scanRecord != null && device != null) {
                String deviceName = device.getName();
                // Devices without a name are ignored even if they carry manufacturer data.
                if (TextUtils.isEmpty(deviceName)) {
                    return;
                }
                //解析广播数据
                byte[] bytes = scanRecord.getBytes();
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                byte[] manufacturerData = null;
                // Walks the raw advertising record as length, type, data segments. For example,
                // with bytes 02 01 06 05 FF AA BB CC DD 00, the first segment has length 2, type
                // 01 and one data byte, which is skipped. The second has length 5, type FF and
                // four data bytes, which are copied, and the 00 length then ends the walk.
                while (buffer.remaining() > 2) {
                    byte length = buffer.get();
                    if (length == 0) {
                        break;
                    }
                    byte type = buffer.get();
                    // The length byte counts the type byte, hence minus one; masking with 0xFF
                    // keeps lengths above 127 positive.
                    int dataLength = (length & 0xFF) - 1;
                    //TYPE_MANUFACTURER_DATA -1
                    if (type == -1) {
                        // Only the last manufacturer segment is kept, since each one overwrites
                        // the previous.
                        manufacturerData = new byte[dataLength];
                        try {
                            buffer.get(manufacturerData, 0, dataLength);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The segment claims more bytes than remain, so none of it is passed on.
                            manufacturerData = null;
                        }
                        // get has already moved the buffer past this segment, so the skip below
                        // must not move it again.
                        dataLength = 0;
                    }
                    //跳过其他数据段
                    // A segment that claims more bytes than remain ends the record.
                    if (dataLength > 0) {
                        buffer.position(Math.min(buffer.position() + dataLength, buffer.limit()));
                    }
                }
                //manufacturerData 不为空 解析数据
                if (manufacturerData != null && manufacturerData.length > 0) {
                    // A segment of length 1 yields an empty array, which is not passed on.
                    analysisCustomData(manufacturerData);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * 扫描超时后停止扫描
     */
    private final Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            cancelScan();
            bleScanTimeout();
        }
    };

    /**
     * 扫描超时
     */
    private void bleScanTimeout() {
        //已经配对的设备
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        //蓝牙设备列表为空建立失败
        if (bondedDevices.isEmpty()) {
            // No bonded devices means no SPP candidates, so the attempt fails at once.
            connectFail();
        } else {
            startTryConnectBySPPUtil(true);
        }
    }

    /**
     * MAC address of the current SPP candidate and the point where the next pass resumes; empty
     * means start from the first device.
     */
    protected String tryingMacAddress = "";

    /**
     * 扫描超时后使用SPPUtil建立连接
     *
     * @param fromStart 是否从头开始尝试
     */
    private void startTryConnectBySPPUtil(boolean fromStart) {
        if (fromStart) {
            // Only the scan timeout passes true; retries pass false to continue after the device
            // just tried.
            tryingMacAddress = "";
        }
        boolean hasDevice = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices.isEmpty()) {
            connectFail();
            return;
        }
        // Each pass skips connected devices up to and including tryingMacAddress and takes the
        // next one. With connected devices A, B, C and tryingMacAddress B, A is skipped, B clears
        // the marker and C is chosen. If B is last, or no longer connected, nothing is chosen.
        for (BluetoothDevice bondedDevice : bondedDevices) {
            if (BlueToothConstants.isBluetoothDeviceConnected(bondedDevice)) {
                //跳过已尝试过的设备，从上次尝试的设备之后继续
                if (!TextUtils.isEmpty(tryingMacAddress)) {
                    if (tryingMacAddress.equals(bondedDevice.getAddress())) {
                        tryingMacAddress = "";
                    }
                } else {
                    hasDevice = true;
                    tryingMacAddress = bondedDevice.getAddress();
                    //自定义SPPUtil方法，断开连接
                    sppUtils.disConnect();
                    // The previous SPP link was just closed, and the new connect waits one second
                    // on the main Looper.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //自定义SPPUtil方法，建立连接
                            sppUtils.connect(tryingMacAddress);
                            startTryConnectTimer();
                        }
                    }, 1000);
                    break;
                }
            }
        }
        // connectFail is posted to the main Looper because this method can run on the Timer
        // thread.
        if (!hasDevice) {
            //自定义SPPUtil方法，断开连接
            sppUtils.disConnect();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connectFail();
                }
            });
        }
    }

    /**
     * 尝试连接超时计时器
     */
    private Timer tryConnectTimer;

    /**
     * 停止尝试连接
     */
    private void stopTryConnectTimer() {
        // Cancel, purge and clear let repeated calls do nothing extra and let startTryConnectTimer
        // create a fresh Timer.
        if (tryConnectTimer != null) {
            tryConnectTimer.cancel();
            tryConnectTimer.purge();
            tryConnectTimer = null;
        }
    }

    /**
     * 15秒后停止当前尝试，继续尝试下一个设备
     */
    private void startTryConnectTimer() {
        stopTryConnectTimer();
        tryConnectTimer = new Timer();
        tryConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so the next candidate search happens there and
                // posts its work to the main Looper.
                stopTryConnectTimer();
                startTryConnectBySPPUtil(false);
            }
        }, MAX_TRYING_TIME);
    }

    /**
     * SPP连接回调
     */
    private SPPUtils.OnBluetoothAction initSppUtilAction() {
        return new SPPUtils.OnBluetoothAction() {
            @Override
            public void onConnectSuccess(BluetoothDevice device) {
                // Success does not stop the timer, so checkDevice must lead to a reply within 15
                // seconds or the next device is tried.
                checkDevice(sppUtils);
            }

            @Override
            public void onConnectFailed(String errMsg) {
                stopTryConnectTimer();
                startTryConnectBySPPUtil(false);
            }

            @Override
            public void onFoundDevice(BluetoothDevice device) {

            }

            @Override
            public void onSendBytes(byte[] bytes) {

            }

            @Override
            public void onReceiveBytes(byte[] bytes) {
                // Any reply ends this candidate: the link is closed and the timer stopped before
                // the verdict decides whether to continue.
                boolean deviceFound = isDeviceFound(bytes);//看看是不是找到
                sppUtils.disConnect();
                stopTryConnectTimer();
                if (!deviceFound) {
                    // When the device is found the search simply stops, and no success callback is
                    // made from this class.
                    startTryConnectBySPPUtil(false);
                }
            }

            @Override
            public void onFinishFoundDevice() {

            }
        };

    }


}
