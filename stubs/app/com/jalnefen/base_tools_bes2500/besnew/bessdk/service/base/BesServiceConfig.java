/* Stand-in for the chip vendor's SDK (BesServiceConfig), which no registry serves: the settings
   a BesOtaService is built with. Only the device and the service UUID steer the SPP stand-in. */
package com.jalnefen.base_tools_bes2500.besnew.bessdk.service.base;

import com.jalnefen.base_tools_bes2500.besnew.sdk.device.HmDevice;
import com.jalnefen.base_tools_bes2500.besnew.sdk.utils.DeviceProtocol;

import java.util.UUID;

public class BesServiceConfig {

    private HmDevice device;
    private DeviceProtocol deviceProtocol;
    private UUID serviceUUID;
    private UUID characteristicsUUID;
    private UUID descriptorUUID;
    private boolean totaConnect;
    private boolean useTotaV2;
    private Integer userFlag;
    private Integer curUser;
    private Integer curUpgateType;
    private boolean curAckType;
    private Integer imageSideSelection;
    private boolean isWithoutResponse;

    public HmDevice getDevice() {
        return device;
    }

    public void setDevice(HmDevice device) {
        this.device = device;
    }

    public void setDeviceProtocol(DeviceProtocol deviceProtocol) {
        this.deviceProtocol = deviceProtocol;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public UUID getCharacteristicsUUID() {
        return characteristicsUUID;
    }

    public void setCharacteristicsUUID(UUID characteristicsUUID) {
        this.characteristicsUUID = characteristicsUUID;
    }

    public UUID getDescriptorUUID() {
        return descriptorUUID;
    }

    public void setDescriptorUUID(UUID descriptorUUID) {
        this.descriptorUUID = descriptorUUID;
    }

    public boolean getTotaConnect() {
        return totaConnect;
    }

    public void setTotaConnect(boolean totaConnect) {
        this.totaConnect = totaConnect;
    }

    public boolean getUseTotaV2() {
        return useTotaV2;
    }

    public void setUseTotaV2(boolean useTotaV2) {
        this.useTotaV2 = useTotaV2;
    }

    public void setUSER_FLAG(Integer userFlag) {
        this.userFlag = userFlag;
    }

    public void setCurUser(Integer curUser) {
        this.curUser = curUser;
    }

    public void setCurUpgateType(Integer curUpgateType) {
        this.curUpgateType = curUpgateType;
    }

    public void setCurAckType(boolean curAckType) {
        this.curAckType = curAckType;
    }

    public void setImageSideSelection(Integer imageSideSelection) {
        this.imageSideSelection = imageSideSelection;
    }

    public boolean getIsWithoutResponse() {
        return isWithoutResponse;
    }

    public void setIsWithoutResponse(boolean isWithoutResponse) {
        this.isWithoutResponse = isWithoutResponse;
    }
}
