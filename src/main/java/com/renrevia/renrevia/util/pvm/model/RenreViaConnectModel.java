/*
 * Extends ConnectModel to choose which bonded, connected earbud to open and how. There are three
 * ways in. analysisCustomData matches advertisement bytes against bonded MAC addresses and known
 * PIDs. connectDeviceByRecord uses the PID saved for each address. isDeviceFound parses a framed
 * reply to the checkDevice request. Each one calls onFoundDevice, which on the main thread records
 * the address and PID, connects through DeviceControlUtil and posts START_CONNECTING.
 * lastConnectTime is shared by all paths and blocks any new connect within two seconds of the
 * last.
 */
package com.renrevia.renrevia.util.pvm.model;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.obririx.tools_base.util.ActivityManager;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.SpUtil;
import com.obririx.tools_base_bluetooth.BlueToothConstants;
import com.obririx.tools_base_bluetooth.ConnectModel;
import com.obririx.tools_base_bluetooth.util.spp.SPPUtils;
import com.obririx.widget.utils.DialogUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.RenreViaSpKeys;

import org.simple.eventbus.EventBus;

public class RenreViaConnectModel extends ConnectModel{

    /**
     * Set only in onFoundDevice, so getPId returns null until a device has been found.
     */
    private String PId;

    public RenreViaConnectModel(Context context) {
        super(context);
    }

    /**
     * Starts at 0, so the first isConnectFrequent check is false.
     */
    private long lastConnectTime = 0;

    @Override
    protected void analysisCustomData(byte[] data) {
        //广播数据分析
        String customHex = BlueToothConstants.byte2Hex(data);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.getBondedDevices().isEmpty() && !TextUtils.isEmpty(customHex)
        ) {
            String scheme = "";
            String pId = "";
            BluetoothDevice target = null;
            for (BluetoothDevice mBluetoothDevice : bluetoothAdapter.getBondedDevices()) {
                // For example, AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. Both sides are lowercased,
                // so aabbccddeeff in the advertisement matches.
                String macAddress = mBluetoothDevice.getAddress().replace(":", "");
                if (customHex.toLowerCase().contains(macAddress.toLowerCase())
                        && BlueToothConstants.isBluetoothDeviceConnected(mBluetoothDevice)
                ) {
                    LogUtil.e("customHex   :   " + customHex + "   ,   targetConnectPid   :  " + targetConnectPid);
                    // Removes the MAC so its digits can't produce a PID match. customHex stays
                    // stripped and lowercased for the remaining bonded devices.
                    customHex = customHex.toLowerCase().replaceAll(macAddress.toLowerCase(), "");
                    for (String id : EarphoneData.PIDS) {
                        // There is no break, so when several PIDs occur the last match in
                        // EarphoneData.PIDS order wins, and a later matching device replaces
                        // target. When targetConnectPid is set, only that PID can match.
                        if (customHex.toLowerCase().contains(id.toLowerCase())
                                && (TextUtils.isEmpty(targetConnectPid) || targetConnectPid.equals(id))) {
                            pId = id;
                            scheme = EarphoneData.parseSchemeByPID(id);
                            target = mBluetoothDevice;
                        }
                    }
                }
            }

            // Checked after the loop, so frequent broadcasts are still parsed, but none leads to a
            // connect within two seconds of the last.
            if (isConnectFrequent()){
                return;
            }

            //找到了目标解决方案
            if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(pId) && target != null && !TextUtils.isEmpty(target.getAddress())) {

                LogUtil.e("------------=============  analysisCustomData   ==================-----------");

                onFoundDevice(scheme, pId, target);
            }
        }
    }

    public boolean connectDeviceByRecord() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.getBondedDevices().isEmpty()) {
            return false;
        }

        BluetoothDevice target = null;

        String pId = "";
        String scheme = "";
        boolean success = false;
        // Only connected devices are considered. The first one whose saved PID, stored under
        // DEVICE_PID formatted with its address, is known and allowed by targetConnectPid is used.
        for (BluetoothDevice mBluetoothDevice : bluetoothAdapter.getBondedDevices())
        {
            boolean connected = BlueToothConstants.isBluetoothDeviceConnected(mBluetoothDevice);
            if (!connected) {
                continue;
            }
            String id = SpUtil.getString(String.format(RenreViaSpKeys.DEVICE_PID, mBluetoothDevice.getAddress()));
            for (String pid: EarphoneData.PIDS) {
                if (pid.equals(id) && (TextUtils.isEmpty(targetConnectPid) || targetConnectPid.equals(pid))){
                    pId = pid;
                    scheme = EarphoneData.parseSchemeByPID(pid);
                    target = mBluetoothDevice;
                    break;
                }
            }

            //找到了目标解决方案
            if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(pId) && target != null && !TextUtils.isEmpty(target.getAddress())) {

                LogUtil.e("------------=============  connectDeviceByRecord   ==================-----------");

                // Stays true even if the connect is skipped as too frequent, so the caller learns
                // that a device exists.
                success = true;
                boolean connectFrequent = isConnectFrequent();
                if (connectFrequent){
                    return success;
                }else {
                    onFoundDevice(scheme, pId, target);
                    break;
                }
            }
        }
        return success;
    }


    private void onFoundDevice(final String scheme, final String pId, final BluetoothDevice target) {
        // Posted to the main thread, so the caller returns before the connect starts. The check is
        // repeated because several posts can queue before lastConnectTime is updated.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isConnectFrequent()){
                    return;
                }
                LogUtil.e("------------=============  onFoundDevice   ==================-----------");
                connectAddress = target.getAddress();

                PId = pId;

                setConnectType(scheme);
                connect(scheme, target);

                // Stamped after connect, so any second queued runnable sees under two seconds and
                // returns early.
                lastConnectTime = System.currentTimeMillis();
                cancelScan();

                // 发布连接事件
                EarphoneData connectedEarphoneData = new EarphoneData();
                connectedEarphoneData.setPId(pId);
                connectedEarphoneData.setName(target.getName());
                EventBus.getDefault().post(connectedEarphoneData, EventBusTags.START_CONNECTING);
            }
        });
    }


    private void connect(final String scheme, final BluetoothDevice target) {
        DeviceControlUtil.getInstance().connectDevice(context,scheme, target);
    }

    @Override
    protected void onGpsDisable() {
        DialogUtil.showWeuiDoubleBtnDialog(ActivityManager.topActivity(),
                context.getString(R.string.hint),
                context.getString(R.string.main_provider_disable_hint),
                context.getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                },
                context.getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        // context must be an Activity here or the cast throws. The result returns
                        // with request code OPEN_GPS_CODE.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((Activity)context).startActivityForResult(intent, OPEN_GPS_CODE);
                    }
                });

    }

    @Override
    protected void startScanning() {
        EventBus.getDefault().post("", EventBusTags.START_SCANNING);
    }

    @Override
    protected void connectFail() {
        EventBus.getDefault().post("", EventBusTags.ON_SOLUTION_NOT_FIND);
    }

    @Override
    public void disConnect() {
        DeviceControlUtil.getInstance().disconnectDevice();
    }

    @Override
    protected void checkDevice(SPPUtils sppUtils) {
        LogUtil.e("checkDevice");
        // Fixed four-byte request. Read unsigned, its first and last bytes are the 169 and 154
        // that isDeviceFound requires at the ends of a reply, and byte 1 is the same 16.
        byte[] paramArrays = new byte[4];
        paramArrays[0] = -87;
        paramArrays[1] = 16;
        paramArrays[2] = 0;
        paramArrays[3] = -102;
        sppUtils.send(paramArrays);
    }

    /**
     * 距离上次连接是否不足2秒
     * @return
     */
    private boolean isConnectFrequent() {
        LogUtil.e("isConnectFrequent     ------>     lastConnectTime    :    "+lastConnectTime);
        // Example: lastConnectTime 10000 and now 11500 give 1500 < 2000, so the caller skips
        // connecting.
        return (System.currentTimeMillis() - lastConnectTime) < 2000;
    }

    @Override
    protected boolean isDeviceFound(byte[] data) {
        LogUtil.e("isDeviceFound");
        // Expected frame: byte 0 is 169 unsigned, byte 1 is 16, byte 2 is the payload length n,
        // then n payload bytes, and the last byte is 154.
        if (data.length < 5) {
            return false;
        }
        if ((0xFF & data[0] ) != 169
                || (0xFF & data[data.length -1]) != 154
                || data[1] != 16) {
            return false;
        }
        // Example: bytes 169, 16, 2, 0xAB, 0xCD, 154 give n = 2, pass 6 >= 6, and produce hex
        // "abcd", which must equal a whole PID.
        int length = data[2];
        if (data.length < 4 + length) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02x", 0xFF & data[i + 3]));
        }

        BluetoothDevice target = null;
        String pId = "";
        String scheme = "";

        String hex = sb.toString();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (String id : EarphoneData.PIDS) {
            // A PID matches the lowercase hex whatever the case of its letters.
            if (id.equalsIgnoreCase(hex) && (TextUtils.isEmpty(targetConnectPid) || targetConnectPid.equals(id))) {
                pId = id;
                // The device is the bonded one whose address equals tryingMacAddress, not one
                // taken from the payload. If none matches, target stays null and the method
                // returns false.
                for (BluetoothDevice mBluetoothDevice : bluetoothAdapter.getBondedDevices()) {
                    if (mBluetoothDevice.getAddress().equals(tryingMacAddress)) {
                        target = mBluetoothDevice;
                    }
                }
                scheme = EarphoneData.parseSchemeByPID(id);
                break;
            }
        }

        //找到了目标解决方案
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(pId) && target != null && !TextUtils.isEmpty(target.getAddress())) {

            boolean connectFrequent = isConnectFrequent();

            // A found device reports true even when the connect is skipped as too frequent.
            if (connectFrequent){
                return true;
            }

            LogUtil.e("pId   :   "+pId+"  ,  scheme   :    "+scheme);

            LogUtil.e("------------=============  isDeviceFound   ==================-----------");

            onFoundDevice(scheme, pId, target);
            return true;
        }
        return false;
    }

    public String getPId() {
        return PId;
    }
}
