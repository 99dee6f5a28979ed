/*
 * Drives an earphone over an SPP link through the BESTools singleton. It builds command frames
 * with a five-byte header, parses replies to the device-info query into battery, firmware, key,
 * game-mode and ANC results, and posts every result and connection change on EventBus under
 * DeviceEventBusTags tags. The state field is shared by the callback, the upgrade methods and the
 * frame writer, and it tracks a switch between the normal service UUID and the upgrade UUID.
 * initUpgrade and destroyUpgrade set a CHANGE_TO state and then disconnect, and the disconnect
 * callback reconnects on the other UUID. Frames are written only in NORMAL, and received data is
 * not parsed while the upgrade link is up.
 */
package com.renrevia.renrevia.util.deviceControl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obririx.tools_base.util.ConstantsUtil;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base_bluetooth.BlueToothConstants;
import com.obririx.tools_base_bluetooth.bean.ConnectStatus;
import com.obririx.tools_base_bluetooth.bean.UpgradeInfo;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.CustomKeyFunctionItem;
import com.renrevia.renrevia.bean.CustomKeyItem;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.device.BatteryData;
import com.renrevia.renrevia.bean.device.CustomKeyData;
import com.renrevia.renrevia.util.command.BES2500Command;
import com.renrevia.renrevia.util.pvm.model.DeviceGesture;
import com.renrevia.renrevia.util.pvm.model.EQConstantsUtil;
import com.jalnefen.base_tools_bes2500.besnew.bessdk.BesSdkConstants;
import com.jalnefen.base_tools_bes2500.besnew.callback.BesCallback;
import com.jalnefen.base_tools_bes2500.besnew.util.BESTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.simple.eventbus.EventBus;

public class BES2500DeviceControl extends IDeviceControl {
    /**
     * Sentinel that parseNextType returns when the key-reset chain has no further step;
     * resetEachKey then stops and re-reads the key settings.
     */
    private static final int FINISH_TYPE = -1;
    public static final String STATE_NORMAL = "NORMAL";
    public static final String STATE_UPGRADE_CONNECTED = "UPGRADE_CONNECTED";
    public static final String STATE_CONNECTING_TO_UPGRADE_UUID = "CONNECTING_TO_UPGRADE_UUID";
    public static final String STATE_CHANGE_TO_UPGRADE_UUID = "CHANGE_TO_UPGRADE_UUID";
    public static final String STATE_CHANGE_TO_NORMAL_UUID = "CHANGE_TO_NORMAL_UUID";
    public static final String STATE_CONNECTING_TO_NORMAL_UUID = "CONNECTING_TO_NORMAL_UUID";

    /**
     * Walks NORMAL → CHANGE_TO_UPGRADE_UUID (initUpgrade) → CONNECTING_TO_UPGRADE_UUID (disconnect
     * callback) → UPGRADE_CONNECTED (message 2307). destroyUpgrade leads to CHANGE_TO_NORMAL_UUID
     * → CONNECTING_TO_NORMAL_UUID → NORMAL on the next connect callback.
     */
    private String state = STATE_NORMAL;

    public BES2500DeviceControl(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // The callback is registered only after a 100 ms delay on the main thread, so until then
        // BESTools events do not reach this object.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BESTools.getInstance().setBesCallback(besCallback);
            }
        }, 100);

    }

    /**
     * Receives every link, data and OTA event from BESTools and decides what to do from the
     * current state rather than from the event alone.
     */
    private BesCallback besCallback = new BesCallback() {
        @Override
        public void onConnectionStateChanged(boolean connect) {
            LogUtil.e("onConnectionStateChanged    --->      state  :  " + state + "  ,  connected  :  " + connect);
            // When the upgrade UUID connects, the connect is not reported here; message 2307
            // reports it later. In every other state the link counts as normal and a connected
            // status is posted.
            if (connect) {
                // 已经连接了
                if (STATE_CONNECTING_TO_UPGRADE_UUID.equals(state)) {
                    //如果连接的是升级的UUID，不吐出连接结果
                    return;
                } else if (STATE_CONNECTING_TO_NORMAL_UUID.equals(state)) {
                    state = STATE_NORMAL;
                } else {
                    state = STATE_NORMAL;
                }
                onConnected();
            } else {
                // A drop in a CHANGE_TO state was requested in order to switch UUID, so it
                // triggers a reconnect on the other UUID instead of a disconnected status.
                if (STATE_CHANGE_TO_UPGRADE_UUID.equals(state)) {
                    //准备连接升级UUID
                    connectToOTAUUID();
                } else if (STATE_CHANGE_TO_NORMAL_UUID.equals(state)) {
                    connectToNormalUUID();
                } else {
                    onDisconnected();
                }
            }
        }

        @Override
        public void onConnecting() {
            EventBus.getDefault().post(new ConnectStatus("STATUS_CONNECTING", EarphoneData.SCHEME_BES2500), DeviceEventBusTags.ON_CONNECT_STATUS_CHANGE);
        }

        @Override
        public void onReceive(byte[] val) {
            // While the upgrade link is up, incoming frames are not treated as command replies.
            if (!STATE_UPGRADE_CONNECTED.equals(state)) {
                parseCustomData(val);
            }
        }

        @Override
        public void onOtherMessage(int messageId, String messageInfo) {
            LogUtil.e("onOtherMessage    ------>    msg    : " + messageId + "    ,     msgStr    ：    " + messageInfo);
            switch (messageId) {
                // This is the only path into UPGRADE_CONNECTED. Message 2307 is acted on only
                // while connecting to the upgrade UUID, and it is then reported as a normal
                // connection.
                case 2307:
                    if (STATE_CONNECTING_TO_UPGRADE_UUID.equals(state)) {
                        //OTA 连接成功，等待接收OTA数据
                        state = STATE_UPGRADE_CONNECTED;
                        onConnected();
                    }
                    break;
                case 2312:
                    // Message 2312 starts the OTA with the argument-less startOta only on an
                    // established upgrade link; any other message id is only logged.
                    if (STATE_UPGRADE_CONNECTED.equals(state)) {
                        //开始OTA
                        BESTools.getInstance().startOta();
                    }
                    break;
            }
        }

        @Override
        public void onOtaSuccess() {
            onUpgradeSuccess();
        }

        @Override
        public void onOtaFail(int errorCode) {
            // A code not listed below leaves the message empty, and onUpgradeFail still posts a
            // failure carrying "".
            String errorMessage = "";
            switch (errorCode) {
                case 2368:
                    LogUtil.e("OTA_START_OTA_ERROR    ------>    OTA_START_OTA_ERROR    ");
                    errorMessage = context.getString(R.string.ota_error_config_before_start);
                    break;
                case 2369:
                    LogUtil.e("OTA_CMD_SELECT_SIDE_ERROR    ------>    OTA_CMD_SELECT_SIDE_ERROR    ");
                    errorMessage = context.getString(R.string.ota_error_choose_side);
                    break;
                case 2370:
                    LogUtil.e("OTA_CMD_SEND_CONFIGURE_ERROR    ------>    OTA_CMD_SEND_CONFIGURE_ERROR    ");
                    errorMessage = context.getString(R.string.ota_error_config_begin_start);
                    break;
                case 2371:
                    LogUtil.e("OTA_CMD_CRC_CHECK_PACKAGE_ERROR    ------>    OTA_CMD_CRC_CHECK_PACKAGE_ERROR    ");
                    errorMessage = context.getString(R.string.ota_error_percent_crc);
                    break;
                case 2372:
                    LogUtil.e("OTA_CMD_WHOLE_CRC_CHECK_ERROR    ------>    OTA_CMD_WHOLE_CRC_CHECK_ERROR    ");
                    errorMessage = context.getString(R.string.ota_error_whole_crc);
                    break;
                case 2373:
                    LogUtil.e("OTA_CMD_IMAGE_OVER_CONFIRM_ERROR    ------>    OTA_CMD_IMAGE_OVER_CONFIRM_ERROR    ");
                    errorMessage = context.getString(R.string.ota_error_whole_image);
                    break;
                case 2374:
                    LogUtil.e("OTA_CMD_SET_OAT_USER_ERROR    ------>    OTA_CMD_SET_OAT_USER_ERROR    ");
                    errorMessage = context.getString(R.string.ota_error_set_user);
                    break;
                case 2384:
                    LogUtil.e("MSG_GET_VERSION_TIME_OUT    ------>    MSG_GET_VERSION_TIME_OUT    ");
                    errorMessage = context.getString(R.string.ota_error_get_version_timeout);
                    break;
                case 2387:
                    LogUtil.e("MSG_GET_PROTOCOL_VERSION_TIME_OUT    ------>    MSG_GET_PROTOCOL_VERSION_TIME_OUT    ");
                    errorMessage = context.getString(R.string.ota_error_get_user_timeout);
                    break;
            }
            onUpgradeFail(errorMessage);
        }

        @Override
        public void onOtaProgressChange(int progress) {
            onUpgradeProgress(progress);
        }
    };

    @Override
    public void connectDevice(BluetoothDevice device) {
        LogUtil.e("------------=============  connectDevice   ==================-----------");
        // An already open link is reported at once. Otherwise the normal-UUID connect is delayed
        // by 1200 ms and uses the device captured by the runnable.
        if (isConnected()) {
            onConnected();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BESTools.getInstance().connectNormalSPPDevice(context, device);
                }
            }, 1200);
        }
    }

    @Override
    public void disConnect() {
        // State is left unchanged, so in a CHANGE_TO state the resulting disconnect callback turns
        // this into a reconnect rather than a report.
        BESTools.getInstance().disconnect();
    }

    @Override
    public void onBluetoothDisconnect() {
        disConnect();
    }

    @Override
    public void release() {

    }

    @Override
    public void heartbeat() {

    }

    @Override
    public void onConnected() {
        EventBus.getDefault().post(new ConnectStatus("STATUS_CONNECTED", EarphoneData.SCHEME_BES2500), DeviceEventBusTags.ON_CONNECT_STATUS_CHANGE);
    }

    private void onDisconnected() {
        EventBus.getDefault().post(new ConnectStatus("STATUS_DISCONNECT", EarphoneData.SCHEME_BES2500), DeviceEventBusTags.ON_CONNECT_STATUS_CHANGE);
    }

    @Override
    public void onDisconnect() {
        // The BESTools link is closed before the base class handles the disconnect.
        disConnect();
        super.onDisconnect();
    }

    @Override
    public boolean isConnected() {
        return BESTools.getInstance().isConnected();
    }

    @Override
    public boolean hasToWaitingToConnect() {
        LogUtil.e("hasToWaitingToConnect      ----->     state    :    " + state);
        switch (state) {
            case STATE_CHANGE_TO_NORMAL_UUID:
            case STATE_CHANGE_TO_UPGRADE_UUID:
            case STATE_CONNECTING_TO_UPGRADE_UUID:
            case STATE_CONNECTING_TO_NORMAL_UUID:
            case STATE_UPGRADE_CONNECTED:
                return true;
            case STATE_NORMAL:
            default:
                return false;
        }
    }

    @Override
    public void getDeviceBattery() {
        // The reply comes back through onReceive → parseCustomData → parseDeviceInfo →
        // parseBattery.
        sendCMDWithEarphone(BES2500Command.GET_DEV_INFO, BaseCustomCommand.putTLVPayload(BES2500Command.SUB_GET_DEV_GET_BATTERY));
    }

    @Override
    public boolean hasShowBoxBattery() {
        // The box battery is shown only when earphone data is known and its PId passes
        // EarphoneData.hasShowBoxBattery.
        return earphoneData != null && EarphoneData.hasShowBoxBattery(earphoneData.getPId());
    }

    @Override
    public void getDeviceANCMode() {
        if (earphoneData == null)
            return;
        sendCMDWithEarphone(BES2500Command.GET_DEV_INFO, BaseCustomCommand.putTLVPayload(BES2500Command.SUB_GET_DEV_GET_ANC_MODE));
    }

    @Override
    public void setDeviceANCMode(int ancMode) {
        if (earphoneData == null)
            return;
        // The mode goes out as a one-byte payload; sendCMDWithEarphone keeps only the low 8 bits
        // of ancMode.
        sendCMDWithEarphone(BES2500Command.SET_ANC_MODE, new int[]{ancMode});
    }

    @Override
    public void getDeviceGameMode() {
        if (earphoneData == null)
            return;
        sendCMDWithEarphone(BES2500Command.GET_DEV_INFO, BaseCustomCommand.putTLVPayload(BES2500Command.SUB_GET_DEV_GET_GAME_MODE));
    }

    @Override
    public void setDeviceGameMode(int mode) {
        if (earphoneData == null)
            return;
        sendCMDWithEarphone(BES2500Command.SET_GAME_MODE, new int[]{mode});
    }

    @Override
    public void getDeviceEq() {
        if (earphoneData == null)
            return;
        // No command is sent. Listeners receive an empty byte array on ON_EQ_RESULT straight away.
        EventBus.getDefault().post(new byte[]{}, DeviceEventBusTags.ON_EQ_RESULT);
    }

    /**
     * 每段EQ依次写入频率、增益、Q值，各占两个字节
     */
    @Override
    public void setDeviceEq(String presetName, float preamp, float[] bandFrequencies, float[] bandGains, float[] bandQFactors) {
        // Named presets of the PID_P9_PLUS model are sent as a preset index, and the band arrays
        // are then ignored.
        if (hasToSendSetPresetEQ(presetName)) {
            return;
        }
        // If the three band arrays differ in length, nothing is sent.
        if (bandFrequencies.length != bandGains.length || bandFrequencies.length != bandQFactors.length) {
            return;
        }
        ArrayList<Integer> payloadList = new ArrayList<>();
        // Payload layout is band count, preamp byte, then six bytes per band, so n bands give 2 +
        // 6n bytes (10 bands → 62).
        payloadList.add(bandGains.length);
        // The preamp is rounded and only its low 8 bits are kept, e.g. -3.4 → -3 → 0xFD.
        payloadList.add(Math.round(preamp) & 0xFF);
        for (int i = 0; i < bandGains.length; i++) {
            float bandFrequency = bandFrequencies[i];
            float bandGain = bandGains[i];
            float bandQFactor = bandQFactors[i];
            // The frequency is rounded, masked to 16 bits and formatted as four hex digits, e.g.
            // 1000 Hz → "03e8". The last two bytes of hexToByteArray's result are added in that
            // order.
            byte[] bytes = BaseCustomCommand.hexToByteArray(String.format("%04x", (Math.round(bandFrequency) & 0xFFFF)));
            payloadList.add(bytes[bytes.length - 2] & 0xFF);
            payloadList.add(bytes[bytes.length - 1] & 0xFF);

            // Gain is shifted by 12 and scaled by 10 so it is never negative within ±12: -12 → 0,
            // 0 → 120, 4.25 → 162.5, which rounds to 163.
            bandGain = (bandGain + 12.00F) * 10.00F;
            byte[] gains = BaseCustomCommand.hexToByteArray(String.format("%04x", (Math.round(bandGain) & 0xFFFF)));
            payloadList.add(gains[gains.length - 2] & 0xFF);
            payloadList.add(gains[gains.length - 1] & 0xFF);

            // Q is sent in hundredths, e.g. 0.707 → 70.7, which rounds to 71.
            bandQFactor *= 100.00f;
            bytes = BaseCustomCommand.hexToByteArray(String.format("%04x", (Math.round(bandQFactor) & 0xFFFF)));
            payloadList.add(bytes[bytes.length - 2] & 0xFF);
            payloadList.add(bytes[bytes.length - 1] & 0xFF);
        }
        int[] payload = new int[payloadList.size()];
        for (int i = 0; i < payloadList.size(); i++) {
            payload[i] = payloadList.get(i);
        }
        sendCMDWithEarphone(BES2500Command.SET_EQ, payload);
    }

    /**
     * Returns true after sending preset index 0 to 3 for one of the four PID_P9_PLUS preset ids.
     * For any other model or name it sends nothing and returns false, so setDeviceEq builds the
     * custom bands instead.
     */
    private boolean hasToSendSetPresetEQ(String presetName) {
        if (earphoneData != null && EarphoneData.PID_P9_PLUS.equals(earphoneData.getPId())) {
            if (EQConstantsUtil.P9_PLUS_DEFAULT_ID.equals(presetName)) {
                sendCMDWithEarphone(BES2500Command.SET_PRESET_EQ, new int[]{0});
                return true;
            } else if (EQConstantsUtil.P9_PLUS_VOICE_ENHANCE_ID.equals(presetName)) {
                sendCMDWithEarphone(BES2500Command.SET_PRESET_EQ, new int[]{1});
                return true;
            } else if (EQConstantsUtil.P9_PLUS_BASS_ENHANCE_ID.equals(presetName)) {
                sendCMDWithEarphone(BES2500Command.SET_PRESET_EQ, new int[]{2});
                return true;
            } else if (EQConstantsUtil.P9_PLUS_BASS_ROLL_OFF_ID.equals(presetName)) {
                sendCMDWithEarphone(BES2500Command.SET_PRESET_EQ, new int[]{3});
                return true;
            }
        }
        return false;
    }

    @Override
    public void getDeviceCustomKey() {
        // The reply is decoded by parseKeySetting and posted on ON_CUSTOM_KEY_RESULT.
        sendCMDWithEarphone(BES2500Command.GET_DEV_INFO, BaseCustomCommand.putTLVPayload(BES2500Command.SUB_GET_DEV_GET_KEY_SETTING));
    }

    @Override
    public void setDeviceCustomKey(CustomKeyItem customKeyItem, CustomKeyFunctionItem customKeyFunctionItem, boolean isSetLeft) {
        if (customKeyItem == null || customKeyFunctionItem == null) {
            return;
        }
        int customKeyCode = customKeyItem.getItemCode();
        int customKeyFunctionCode = customKeyFunctionItem.getFunctionCode();

        // The item code and side become a device key code; an item code that parseCustomKeyCode
        // does not match yields -1, which is still sent.
        sendCustomKey(parseCustomKeyCode(customKeyCode, isSetLeft), customKeyFunctionCode);
    }

    private int[] putCustomKeyPayload(int leftFunctionCode, int rightFunctionCode) {
        // The device key code and the function code are passed as the two values of the TLV
        // payload.
        return BaseCustomCommand.putTLVPayload(leftFunctionCode, rightFunctionCode);
    }

    /**
     * Sends one SET_KEY_SETTING frame. setDeviceCustomKey and every step of resetEachKey go
     * through here.
     */
    private void sendCustomKey(int keyCode, int functionCode) {
        sendCMDWithEarphone(BES2500Command.SET_KEY_SETTING, putCustomKeyPayload(keyCode, functionCode));
    }

    /**
     * 按键恢复默认功能
     */
    @Override
    public void resetCustomKey() {
        if (earphoneData == null)
            return;
        // Starts the reset chain at the left single click. resetEachKey then walks both sides 300
        // ms apart and finishes by reading the keys back.
        resetEachKey(CustomKeyItem.SINGLE_CLICK, true);
    }

    @Override
    public void getDeviceFirmwareVersion() {
        sendCMDWithEarphone(BES2500Command.GET_DEV_INFO, BaseCustomCommand.putTLVPayload(BES2500Command.SUB_GET_DEV_GET_FW_VERSION));
    }

    @Override
    public void restore(String deviceName) {
        // A null payload gives a bare five-byte header whose length byte is 0.
        sendCMDWithEarphone(BES2500Command.RESTORE_FACTORY_SETTINGS, null);
    }

    @Override
    public void setDeviceName(String deviceName) {
        // The name bytes use the platform default charset; each signed byte is cast back to the
        // same byte when the frame is built.
        int[] payload = new int[deviceName.getBytes().length];
        for (int i = 0; i < deviceName.getBytes().length; i++) {
            payload[i] = deviceName.getBytes()[i];
        }
        sendCMDWithEarphone(BES2500Command.SET_BLUE_TOOTH_NAME, payload);
    }

    @Override
    public boolean hasStopConnectProfile() {
        return false;
    }

    @Override
    public boolean isSingleConnect() {
        return false;
    }

    /**
     * 消息头5个字节：目标、命令字、序号、是否最后一层、payload长度，后面接payload
     *
     * @param port    命令字
     * @param payload
     */
    private void sendCMDWithEarphone(int port, int[] payload) {
        LogUtil.e("write    ---->    earphoneData   :   " + earphoneData);
        // Without earphone data, no frame is built or sent.
        if (earphoneData == null) {
            return;
        }
        // For example, a three-byte payload gives an eight-byte frame with msg[4] = 3.
        byte[] msg = new byte[payload == null ? 5 : (5 + payload.length)];
        msg[0] = 0;
        msg[1] = (byte) port;
        msg[2] = 1;
        msg[3] = 0;
        msg[4] = (byte) (payload == null ? 0 : payload.length);
        if (payload != null) {
            for (int i = 0; i < payload.length; i++) {
                // Only the low 8 bits of each payload int are kept.
                msg[i + 5] = (byte) payload[i];
            }
        }
        LogUtil.e("write    ---->    ServiceUUID   :   " + BESTools.getInstance().getServiceUUID() + "    ,    state   :   " + state);
        // A frame is written only on a connected link using this service UUID while state is
        // NORMAL. Otherwise it is dropped without queueing, so commands issued during a UUID
        // switch or upgrade are lost.
        if (BesSdkConstants.BES_OTA_SERVICE_OTA_UUID_OLD.equals(BESTools.getInstance().getServiceUUID())
                && BESTools.getInstance().isConnected()
                && STATE_NORMAL.equals(state)) {
            LogUtil.e("write   :   " + ConstantsUtil.arrayToString(msg, 16));
            BESTools.getInstance().write(msg);
        }
    }

    private void parseBattery(byte[] payload) {
        // payload[0] is the TLV type. Bytes 2, 3 and 4 give left, right and box levels in 0–255,
        // and any missing byte reads as 0.
        int leftBattery = payload.length > 2 ? payload[2] & 0xFF : 0;
        int rightBattery = payload.length > 3 ? payload[3] & 0xFF : 0;
        int boxBattery = payload.length > 4 ? payload[4] & 0xFF : 0;
        BatteryData result = new BatteryData();
        result.setLeftBattery(leftBattery);
        result.setRightBattery(rightBattery);
        result.setBoxBattery(boxBattery);
        result.setShowBoxBattery(hasShowBoxBattery());
        EventBus.getDefault().post(result, DeviceEventBusTags.ON_BATTERY_RESULT);
    }

    private void parseFirmware(byte[] payload) {
        StringBuffer firmware = new StringBuffer();
        // Bytes from index 2 on are joined by dots as signed decimals, e.g. {type, len, 1, 2, 3} →
        // "1.2.3". A payload of two or fewer bytes posts an empty string.
        if (payload.length >= 2) {
            // 从索引2开始就是固件信息，所以直接用循环遍历获取
            for (int i = 2; i < payload.length; i++) {
                firmware.append(String.valueOf(payload[i]));
                if (i != payload.length - 1) firmware.append(".");
            }
        }
        EventBus.getDefault().post(firmware.toString(), DeviceEventBusTags.ON_FIRMWARE_RESULT);
    }

    private void parseKeySetting(byte[] payload) {
        CustomKeyData customKeyData = new CustomKeyData();
        LogUtil.e("KeySetting : " + ConstantsUtil.arrayToString(payload, 16));
        if (payload.length > 2) {
            // 每3个字节一组：按键种类、长度、对应的功能值
            for (int i = 2; i <= payload.length - 3; i += 3) {
                int key = payload[i];
                int value = payload[i + 2];
                switch (key) {
                    case BES2500Command.KEY_SETTING_LEFT_SINGLE_CLICK:
                        customKeyData.getLeftClickMap().put(CustomKeyItem.SINGLE_CLICK, value);
                        break;
                    case BES2500Command.KEY_SETTING_RIGHT_SINGLE_CLICK:
                        customKeyData.getRightClickMap().put(CustomKeyItem.SINGLE_CLICK, value);
                        break;
                    case BES2500Command.KEY_SETTING_LEFT_DOUBLE_CLICK:
                        customKeyData.getLeftClickMap().put(CustomKeyItem.DOUBLE_CLICK, value);
                        break;
                    case BES2500Command.KEY_SETTING_RIGHT_DOUBLE_CLICK:
                        customKeyData.getRightClickMap().put(CustomKeyItem.DOUBLE_CLICK, value);
                        break;
                    case BES2500Command.KEY_SETTING_LEFT_TRIPLE_CLICK:
                        customKeyData.getLeftClickMap().put(CustomKeyItem.TRIPLE_CLICK, value);
                        break;
                    case BES2500Command.KEY_SETTING_RIGHT_TRIPLE_CLICK:
                        customKeyData.getRightClickMap().put(CustomKeyItem.TRIPLE_CLICK, value);
                        break;
                    case BES2500Command.KEY_SETTING_LEFT_FOUR_CLICK:
                        customKeyData.getLeftClickMap().put(CustomKeyItem.FOUR_CLICK, value);
                        break;
                    case BES2500Command.KEY_SETTING_RIGHT_FOUR_CLICK:
                        customKeyData.getRightClickMap().put(CustomKeyItem.FOUR_CLICK, value);
                        break;
                    case BES2500Command.KEY_SETTING_LEFT_LONG_PRESS:
                        customKeyData.getLeftClickMap().put(CustomKeyItem.LONG_CLICK, value);
                        break;
                    case BES2500Command.KEY_SETTING_RIGHT_LONG_PRESS:
                        customKeyData.getRightClickMap().put(CustomKeyItem.LONG_CLICK, value);
                        break;
                }
            }
        }
        EventBus.getDefault().post(customKeyData, DeviceEventBusTags.ON_CUSTOM_KEY_RESULT);
    }

    //0x08
    private void parseGameMode(byte[] payload) {
        // Nothing is posted when the payload has no byte at index 2.
        if (payload.length > 2) {
            int mode = payload[2] & 0xFF;
            EventBus.getDefault().post(mode, DeviceEventBusTags.ON_GAME_MODE_RESULT);
        }
    }

    //0x0C
    private void parseANCMode(byte[] payload) {
        // Like parseGameMode, this posts nothing when byte 2 is absent.
        if (payload.length > 2) {
            int mode = payload[2] & 0xFF;
            EventBus.getDefault().post(mode, DeviceEventBusTags.ON_ANC_MODE_RESULT);
        }
    }

    /**
     * 解析TLV数据，第一个字节是type
     *
     * @param data 收到的完整数据
     */
    private void parseDeviceInfo(byte[] data) {
        // An absent or empty TLV payload ends parsing silently. Types not listed below are
        // ignored.
        byte[] payload = BaseCustomCommand.getTLVData(data);
        if (payload == null || payload.length <= 0) {
            return;
        }
        int type = payload[0];
        switch (type) {
            case BES2500Command.SUB_GET_DEV_GET_BATTERY:
                parseBattery(payload);
                break;
            case BES2500Command.SUB_GET_DEV_GET_FW_VERSION:
                parseFirmware(payload);
                break;
            case BES2500Command.SUB_GET_DEV_GET_KEY_SETTING:
                parseKeySetting(payload);
                break;
            case BES2500Command.SUB_GET_DEV_GET_GAME_MODE:
                parseGameMode(payload);
                break;
            case BES2500Command.SUB_GET_DEV_GET_ANC_MODE:
                parseANCMode(payload);
                break;
        }
    }

    private void parseCustomData(byte[] val) {
        // Only frames whose command byte matches GET_DEV_INFO, the same position
        // sendCMDWithEarphone fills in msg[1], are parsed; all other replies are dropped.
        if (val.length >= 2) {
            if (val[1] == BES2500Command.GET_DEV_INFO) {
                // 查询命令的返回，后面跟TLV结构
                parseDeviceInfo(val);
            }
        }
    }

    @Override
    public boolean deviceDisconnectWhenUpgrade(int upgradeState) {
        return false;
    }

    @Override
    public void initUpgrade() {
        // State must change before the disconnect so that the disconnect callback reconnects to
        // the upgrade UUID instead of reporting a disconnect. The connecting status is posted so
        // the UI shows the switch.
        state = STATE_CHANGE_TO_UPGRADE_UUID;
        BESTools.getInstance().disconnect();
        EventBus.getDefault().post(new ConnectStatus("STATUS_CONNECTING", EarphoneData.SCHEME_BES2500), DeviceEventBusTags.ON_CONNECT_STATUS_CHANGE);
    }

    @Override
    public void startUpgrade(File file) {
        BESTools.getInstance().startOta(file);
    }

    @Override
    public void abortUpgrade() {
        // Only stops the transfer; the link and state stay as they are until destroyUpgrade.
        BESTools.getInstance().stopOta();
    }

    @Override
    public void destroyUpgrade() {
        // Set before the disconnect for the same reason as in initUpgrade, so that the drop leads
        // to connectToNormalUUID.
        state = STATE_CHANGE_TO_NORMAL_UUID;
        LogUtil.e("destroyUpgrade   ---->   state : " + state);
        BESTools.getInstance().disconnect();
    }

    private void connectToOTAUUID() {
        // State is set at once, so the connect callback that follows is not reported. The lookup
        // runs after a 500 ms delay.
        state = STATE_CONNECTING_TO_UPGRADE_UUID;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The device is looked up among bonded devices by MAC. With no data, no MAC or no
                // match, nothing is connected and the state stays CONNECTING_TO_UPGRADE_UUID. A
                // matched earphone that is not connected is reported as disconnected, and the state
                // goes back to NORMAL so that the next connect is reported again.
                if (earphoneData != null && !TextUtils.isEmpty(earphoneData.getMacAddress())) {
                    Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                    for (BluetoothDevice bd : bondedDevices) {
                        if (earphoneData.getMacAddress().equals(bd.getAddress())) {
                            if (BlueToothConstants.isBluetoothDeviceConnected(bd)) {
                                BESTools.getInstance().connectOTASPPDevice(context, bd);
                            } else {
                                state = STATE_NORMAL;
                                onDisconnected();
                            }
                        }
                    }
                }
            }
        }, 500);
    }

    private void connectToNormalUUID() {
        // The connecting status is posted after 100 ms and the connect is attempted after 3000 ms.
        // If the matched earphone is not connected, a disconnect is posted but state stays
        // CONNECTING_TO_NORMAL_UUID. hasToWaitingToConnect then stays true and frames keep being
        // dropped until a connect callback sets NORMAL.
        state = STATE_CONNECTING_TO_NORMAL_UUID;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ConnectStatus("STATUS_CONNECTING", EarphoneData.SCHEME_BES2500), DeviceEventBusTags.ON_CONNECT_STATUS_CHANGE);
            }
        }, 100);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (earphoneData != null && !TextUtils.isEmpty(earphoneData.getMacAddress())) {
                    Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                    for (BluetoothDevice bd : bondedDevices) {
                        if (earphoneData.getMacAddress().equals(bd.getAddress())) {
                            if (BlueToothConstants.isBluetoothDeviceConnected(bd)) {
                                BESTools.getInstance().connectNormalSPPDevice(context, bd);
                            } else {
                                onDisconnected();
                            }
                        }
                    }
                }
            }
        }, 3000);
    }

    private void onUpgradeProgress(float progress) {
        // The int progress from onOtaProgressChange arrives here widened to float.
        LogUtil.e("onUpgradeProgress   --->     progress : " + progress);
        UpgradeInfo result = new UpgradeInfo();
        result.setUpgradeStatus(UpgradeInfo.UPGRADE_STATUS_IN_PROGRESS);
        result.setUploading(true);
        result.setProgress(progress);
        result.setProgressState(context.getString(R.string.firmware_version_updating));
        EventBus.getDefault().post(result, DeviceEventBusTags.ON_GET_UPGRADE_INFO);
    }

    private void onUpgradeSuccess() {
        UpgradeInfo result = new UpgradeInfo();
        result.setUpgradeStatus(UpgradeInfo.UPGRADE_STATUS_SUCCESS);
        EventBus.getDefault().post(result, DeviceEventBusTags.ON_GET_UPGRADE_INFO);
    }

    private void onUpgradeFail(String errorMsg) {
        UpgradeInfo result = new UpgradeInfo();
        result.setUpgradeStatus(UpgradeInfo.UPGRADE_STATUS_FAIL);
        result.setFailError(errorMsg);
        EventBus.getDefault().post(result, DeviceEventBusTags.ON_GET_UPGRADE_INFO);
    }

    private void resetEachKey(final int type, final boolean isLeft) {
        // One key is set per call, and the next call is scheduled 300 ms later on the main thread.
        // From left single click the order is left single, right single, left double, right
        // double, left triple, right triple, left long, right long, then getDeviceCustomKey. That
        // makes eight frames over about 2.4 s, and the four-click key is never reset.
        sendCustomKey(parseCustomKeyCode(type, isLeft),
                parseDefaultFunction(type, isLeft));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int next = parseNextType(type, isLeft);
                if (isResetFinish(next)) {
                    getDeviceCustomKey();
                } else {
                    resetEachKey(next, !isLeft);
                }
            }
        }, 300);
    }

    private boolean isResetFinish(int type) {
        return type == FINISH_TYPE;
    }

    /**
     * Returns -1 when the type matches no click kind on the chosen side.
     */
    private int parseCustomKeyCode(int type, boolean isLeft) {
        if (isLeft) {
            if (CustomKeyItem.SINGLE_CLICK == type) {
                return BES2500Command.KEY_SETTING_LEFT_SINGLE_CLICK;
            } else if (CustomKeyItem.DOUBLE_CLICK == type) {
                return BES2500Command.KEY_SETTING_LEFT_DOUBLE_CLICK;
            } else if (CustomKeyItem.TRIPLE_CLICK == type) {
                return BES2500Command.KEY_SETTING_LEFT_TRIPLE_CLICK;
            } else if (CustomKeyItem.FOUR_CLICK == type) {
                return BES2500Command.KEY_SETTING_LEFT_FOUR_CLICK;
            } else if (CustomKeyItem.LONG_CLICK == type) {
                return BES2500Command.KEY_SETTING_LEFT_LONG_PRESS;
            }
        } else {
            if (CustomKeyItem.SINGLE_CLICK == type) {
                return BES2500Command.KEY_SETTING_RIGHT_SINGLE_CLICK;
            } else if (CustomKeyItem.DOUBLE_CLICK == type) {
                return BES2500Command.KEY_SETTING_RIGHT_DOUBLE_CLICK;
            } else if (CustomKeyItem.TRIPLE_CLICK == type) {
                return BES2500Command.KEY_SETTING_RIGHT_TRIPLE_CLICK;
            } else if (CustomKeyItem.FOUR_CLICK == type) {
                return BES2500Command.KEY_SETTING_RIGHT_FOUR_CLICK;
            } else if (CustomKeyItem.LONG_CLICK == type) {
                return BES2500Command.KEY_SETTING_RIGHT_LONG_PRESS;
            }
        }
        return -1;
    }

    private int parseDefaultFunction(int type, boolean isLeft) {
        // Single click plays or pauses on both sides, and double and triple clicks differ by side.
        // FOUR_CLICK, LONG_CLICK and any other type all fall to the ANC function.
        switch (type) {
            case CustomKeyItem.SINGLE_CLICK:
                return DeviceGesture.BES2500_BTN_PLAY_PAUSE;
            case CustomKeyItem.DOUBLE_CLICK:
                return isLeft ? DeviceGesture.BES2500_BTN_BACKWARD : DeviceGesture.BES2500_BTN_FORWARD;
            case CustomKeyItem.TRIPLE_CLICK:
                return isLeft ? DeviceGesture.BES2500_BTN_VOICE_SET : DeviceGesture.BES2500_BTN_GAME_SET;
            default:
                return DeviceGesture.BES2500_BTN_ANC_SET;
        }
    }

    /**
     * 先左后右依次重置，三击之后直接跳到17
     */
    private static int parseNextType(int type, boolean isLeft) {
        // A left step returns the same type so that the next call, which flips the side, does the
        // right key. A right step advances to the next click kind, and after the right long press
        // the chain returns FINISH_TYPE.
        switch (type) {
            case CustomKeyItem.SINGLE_CLICK:
                return isLeft ? CustomKeyItem.SINGLE_CLICK : CustomKeyItem.DOUBLE_CLICK;
            case CustomKeyItem.DOUBLE_CLICK:
                return isLeft ? CustomKeyItem.DOUBLE_CLICK : CustomKeyItem.TRIPLE_CLICK;
            case CustomKeyItem.TRIPLE_CLICK:
                return isLeft ? CustomKeyItem.TRIPLE_CLICK : CustomKeyItem.LONG_CLICK;
            case CustomKeyItem.FOUR_CLICK:
                return isLeft ? CustomKeyItem.FOUR_CLICK : CustomKeyItem.LONG_CLICK;
            case CustomKeyItem.LONG_CLICK:
                return isLeft ? CustomKeyItem.LONG_CLICK : FINISH_TYPE;
            default:
                return FINISH_TYPE;
        }
    }
}
