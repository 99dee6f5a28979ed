/* Stand-in for the chip vendor's SDK (RemoteOTAConfig), which no registry serves: where the
   firmware file to send lies. */
package com.jalnefen.base_tools_bes2500.besnew.sdk.ota;

public class RemoteOTAConfig {

    private String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
