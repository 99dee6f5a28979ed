/* Stand-in for the chip vendor's SDK (BesSdkConstants), which no registry serves: the service
   UUIDs of the two SPP links. The values are this stand-in's own; they only have to differ. */
package com.jalnefen.base_tools_bes2500.besnew.bessdk;

import java.util.UUID;

public class BesSdkConstants {

    /** Command link: custom command frames and their replies. */
    public static final UUID BES_OTA_SERVICE_OTA_UUID_OLD = UUID.fromString("c2639803-491d-4071-be28-a9f687f845b8");

    /** Upgrade link: firmware transfer (protocol in BesOtaService). */
    public static final UUID BES_OTA_SERVICE_OTA_UUID = UUID.fromString("8e51c144-fb1c-4360-b5d6-6d807d82080f");
}
