/* Stand-in for the chip vendor's SDK (OTATask), which no registry serves: only its status
   listener, through which BesOtaService reports transfer progress. */
package com.jalnefen.base_tools_bes2500.besnew.sdk.ota;

import com.jalnefen.base_tools_bes2500.besnew.sdk.device.HmDevice;
import com.jalnefen.base_tools_bes2500.besnew.sdk.utils.OTAStatus;

public interface OTATask {

    interface StatusListener {

        /** Percent 0..100 of the image written to the device. */
        void onOTAProgressChanged(int progress, HmDevice hmDevice);

        void onOTAStatusChanged(OTAStatus otaStatus, HmDevice hmDevice);
    }
}
