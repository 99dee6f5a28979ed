/* Stand-in for the chip vendor's SDK (DeviceProtocol), which no registry serves: the link
   types a device can be reached by. */
package com.jalnefen.base_tools_bes2500.besnew.sdk.utils;

public enum DeviceProtocol {
    PROTOCOL_SPP,
    PROTOCOL_BLE
}
