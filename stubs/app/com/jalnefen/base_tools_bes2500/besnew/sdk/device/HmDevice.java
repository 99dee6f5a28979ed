/* Stand-in for the chip vendor's SDK (HmDevice), which no registry serves: the device a
   BesOtaService connects to; the SPP link uses its MAC address. */
package com.jalnefen.base_tools_bes2500.besnew.sdk.device;

import com.jalnefen.base_tools_bes2500.besnew.sdk.utils.DeviceProtocol;

public class HmDevice {

    private String deviceName;
    private DeviceProtocol preferredProtocol;
    private String bleAddress;
    private String deviceMAC;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPreferredProtocol(DeviceProtocol preferredProtocol) {
        this.preferredProtocol = preferredProtocol;
    }

    public void setBleAddress(String bleAddress) {
        this.bleAddress = bleAddress;
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }
}
