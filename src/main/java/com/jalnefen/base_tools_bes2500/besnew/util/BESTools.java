/*
 * Wraps one BesOtaService behind a lazily created singleton so callers can connect to a Bluetooth
 * device, send raw data and run an OTA upgrade. A connect method builds a service config,
 * disconnects any earlier service and stores the new one. The write, OTA and status methods act on
 * that stored service, and do nothing or return a default while none exists. Service events come
 * back through two listener fields, which turn them into calls on the one BesCallback given to
 * setBesCallback; events that arrive while no callback is set are dropped.
 */
package com.jalnefen.base_tools_bes2500.besnew.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jalnefen.base_tools_bes2500.besnew.bessdk.BesSdkConstants;
import com.jalnefen.base_tools_bes2500.besnew.bessdk.service.BesOtaService;
import com.jalnefen.base_tools_bes2500.besnew.bessdk.service.base.BesServiceConfig;
import com.jalnefen.base_tools_bes2500.besnew.bessdk.service.base.BesServiceListener;
import com.jalnefen.base_tools_bes2500.besnew.bessdk.utils.ArrayUtil;
import com.jalnefen.base_tools_bes2500.besnew.callback.BesCallback;
import com.jalnefen.base_tools_bes2500.besnew.sdk.device.HmDevice;
import com.jalnefen.base_tools_bes2500.besnew.sdk.ota.OTADfuInfo;
import com.jalnefen.base_tools_bes2500.besnew.sdk.ota.OTATask;
import com.jalnefen.base_tools_bes2500.besnew.sdk.ota.RemoteOTAConfig;
import com.jalnefen.base_tools_bes2500.besnew.sdk.utils.DeviceProtocol;
import com.jalnefen.base_tools_bes2500.besnew.sdk.utils.OTAStatus;

import java.io.File;
import java.util.UUID;

/**
 * bes 设备连接与OTA升级工具
 */
public class BESTools {

    /**
     * Null until connectDevice runs; each method that uses it checks it for null first.
     */
    private BesOtaService besOtaService;
    /**
     * Receiver for all translated events; it may stay null, and then the listeners drop every
     * event.
     */
    private BesCallback besCallback;
    private static BESTools instance = null;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static BESTools getInstance() {
        if (instance == null) {
            instance = new BESTools();
        }
        return instance;
    }

    private BESTools() {
    }

    /**
     * Connects over SPP using the older OTA service UUID constant; in all other respects it
     * matches connectOTASPPDevice.
     */
    public void connectNormalSPPDevice(Context context, BluetoothDevice device) {
        HmDevice hmDevice = initHmDevice(device, DeviceProtocol.PROTOCOL_SPP);
        // Only a source of the default characteristic and descriptor UUIDs and flags from a fresh
        // BesServiceConfig; connectDevice builds its own config.
        BesServiceConfig config = new BesServiceConfig();
        // The fixed arguments pass mode 0, user 1, upgrade type 1, ack type true and side
        // selection 1.
        connectDevice(context, hmDevice, DeviceProtocol.PROTOCOL_SPP, BesSdkConstants.BES_OTA_SERVICE_OTA_UUID_OLD, config.getCharacteristicsUUID(), config.getDescriptorUUID(),
                config.getTotaConnect(), config.getUseTotaV2(), 0, 1, 1, true, 1, config.getIsWithoutResponse());
    }

    /**
     * Same as connectNormalSPPDevice except that BES_OTA_SERVICE_OTA_UUID is the service UUID.
     */
    public void connectOTASPPDevice(Context context, BluetoothDevice device) {
        HmDevice hmDevice = initHmDevice(device, DeviceProtocol.PROTOCOL_SPP);
        BesServiceConfig config = new BesServiceConfig();
        connectDevice(context, hmDevice, DeviceProtocol.PROTOCOL_SPP, BesSdkConstants.BES_OTA_SERVICE_OTA_UUID, config.getCharacteristicsUUID(), config.getDescriptorUUID(),
                config.getTotaConnect(), config.getUseTotaV2(), 0, 1, 1, true, 1, config.getIsWithoutResponse());
    }

    /**
     * Each call builds a new BesOtaService and replaces the field. The earlier one is disconnected
     * first. The boxed Integer arguments go straight to the config setters.
     */
    public void connectDevice(Context context, HmDevice hmDevice, DeviceProtocol protocol, UUID serviceBroadcastUUID, UUID characteristicsUUID, UUID descriptorUUID, boolean totaConnect,
                              boolean useTotaV2, Integer curMode, Integer curUser, Integer curUpgradeType, boolean curAckType, Integer curSide, boolean isWithoutResponse) {
        BesServiceConfig config = new BesServiceConfig();
        config.setDevice(hmDevice);
        config.setDeviceProtocol(protocol);
        config.setServiceUUID(serviceBroadcastUUID);
        config.setCharacteristicsUUID(characteristicsUUID);
        config.setDescriptorUUID(descriptorUUID);
        config.setTotaConnect(totaConnect);
        config.setUseTotaV2(useTotaV2);
        config.setUSER_FLAG(curMode);
        config.setCurUser(curUser);
        config.setCurUpgateType(curUpgradeType);
        config.setCurAckType(curAckType);
        config.setImageSideSelection(curSide);
        config.setIsWithoutResponse(isWithoutResponse);
        // Must run before the field is overwritten: once it is replaced, the previous service can
        // no longer be reached through this class to disconnect it.
        disconnect();
        // The service gets besServiceListener, which routes its events to besCallback.
        besOtaService = new BesOtaService(config,besServiceListener,context);

    }

    /**
     * Copies the name and address from the platform device. BLE stores the address as the BLE
     * address and SPP stores it as the device MAC; any other protocol gets only the name, with no
     * address or preferred protocol set here.
     */
    private HmDevice initHmDevice(BluetoothDevice device, DeviceProtocol protocol) {
        HmDevice hmDevice = new HmDevice();
        hmDevice.setDeviceName(device.getName());
        if (protocol == DeviceProtocol.PROTOCOL_BLE) {
            hmDevice.setPreferredProtocol(DeviceProtocol.PROTOCOL_BLE);
            hmDevice.setBleAddress(device.getAddress());
        } else if (protocol == DeviceProtocol.PROTOCOL_SPP) {
            hmDevice.setPreferredProtocol(DeviceProtocol.PROTOCOL_SPP);
            hmDevice.setDeviceMAC(device.getAddress());
        }

        return hmDevice;
    }

    public void setBesCallback(BesCallback besCallback) {
        this.besCallback = besCallback;
    }

    /**
     * Maps service state codes to callback calls: 666 reports connected, 444 reports disconnected,
     * 443 reports connecting, 668 carries received data, and any other code goes to onOtherMessage
     * along with its message.
     */
    private BesServiceListener besServiceListener = new BesServiceListener() {
        @Override
        public void onStateChangedMessage(int stateCode, String message, HmDevice device) {
            switch (stateCode) {
                case 666:
                    if (besCallback != null) {
                        besCallback.onConnectionStateChanged(true);
                    }
                    break;
                case 443:
                    if (besCallback != null) {
                        besCallback.onConnecting();
                    }
                    break;
                case 444:
                    if (besCallback != null) {
                        besCallback.onConnectionStateChanged(false);
                    }
                    break;
                case 668:
                    if (besCallback != null) {
                        // The message string is converted with ArrayUtil.toBytes, so onReceive
                        // gets a byte array.
                        besCallback.onReceive(ArrayUtil.toBytes(message));
                    }
                    break;
                default:
                    if (besCallback != null) {
                        besCallback.onOtherMessage(stateCode, message);
                    }
                    break;
            }
        }

        @Override
        public void onSuccessMessage(int code, HmDevice device) {
            if (besCallback != null) {
                besCallback.onOtaSuccess();
            }
        }

        @Override
        public void onErrorMessage(int code, HmDevice device) {
            if (besCallback != null) {
                besCallback.onOtaFail(code);
            }
        }

        @Override
        public void onTotaConnectState(boolean isSuccess, HmDevice hmDevice) {
        }
    };

    /**
     * Both startOta overloads hand this listener to startDataTransfer; progress values go
     * unchanged to onOtaProgressChange.
     */
    private OTATask.StatusListener statusListener = new OTATask.StatusListener() {
        @Override
        public void onOTAProgressChanged(int progress, HmDevice hmDevice) {
            if (besCallback != null) {
                besCallback.onOtaProgressChange(progress);
            }
        }

        @Override
        public void onOTAStatusChanged(OTAStatus otaStatus, HmDevice hmDevice) {

        }
    };


    /**
     * Does nothing when no service exists; the service object stays in the field after
     * disconnecting.
     */
    public void disconnect(){
        if(besOtaService != null){
            besOtaService.disconnected();
        }
    }

    /**
     * Because disconnect does not clear the field, this reads the last service's isConnect flag;
     * it returns false only when no service has been created.
     */
    public boolean isConnected(){
        if(besOtaService != null){
            return besOtaService.isConnect;
        }
        return false;
    }

    /**
     * Reads the UUID from the current service's config, or returns null before any connectDevice
     * call.
     */
    public UUID getServiceUUID() {
        if(besOtaService != null){
            return besOtaService.mConfig.getServiceUUID();
        }

        return null;
    }

    /**
     * Data written before any service exists is dropped without notice.
     */
    public void write(byte[] data) {
        if (besOtaService != null )
            besOtaService.sendData(data);
    }

    /**
     * Puts the file's absolute path into a new RemoteOTAConfig on the service before the transfer
     * starts, so the transfer begins with that config in place.
     */
    public void startOta(File file){

        if (besOtaService != null){
            RemoteOTAConfig otaConfig = new RemoteOTAConfig();
            otaConfig.setLocalPath(file.getAbsolutePath());
            besOtaService.setOtaConfig(otaConfig);

            // Passes a fixed version string, a breakpoint of 0 and statusListener, so progress
            // reaches besCallback.
            OTADfuInfo dfuInfo = new OTADfuInfo("001", 0);
            besOtaService.startDataTransfer(dfuInfo,statusListener);

        }
    }

    /**
     * Starts a transfer without setting an OTA config here, so any config the service already
     * holds stays as it is.
     */
    public void startOta(){
        if (besOtaService != null){
            OTADfuInfo dfuInfo = new OTADfuInfo("001", 0);
            besOtaService.startDataTransfer(dfuInfo,statusListener);

        }
    }

    /**
     * Does nothing when no service exists; otherwise it asks the service to stop the current data
     * transfer.
     */
    public void stopOta(){
        if(besOtaService != null){
            besOtaService.stopDataTransfer();
        }
    }

}
