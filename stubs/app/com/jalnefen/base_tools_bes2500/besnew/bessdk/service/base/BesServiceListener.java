/* Stand-in for the chip vendor's SDK (BesServiceListener), which no registry serves: the
   callbacks of BesOtaService; the codes are listed at the top of BesOtaService. */
package com.jalnefen.base_tools_bes2500.besnew.bessdk.service.base;

import com.jalnefen.base_tools_bes2500.besnew.sdk.device.HmDevice;

public interface BesServiceListener {

    void onStateChangedMessage(int stateCode, String message, HmDevice device);

    void onSuccessMessage(int code, HmDevice device);

    void onErrorMessage(int code, HmDevice device);

    void onTotaConnectState(boolean isSuccess, HmDevice device);
}
