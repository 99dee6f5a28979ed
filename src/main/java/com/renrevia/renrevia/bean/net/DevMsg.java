/*
 * Holds two string identifiers that pair a device with a message; both start null and are only set
 * and read through plain accessors.
 */
package com.renrevia.renrevia.bean.net;

public class DevMsg {

    private String deviceKeyid;
    private String messageKeyid;

    public String getDeviceKeyid() {
        return deviceKeyid;
    }

    public void setDeviceKeyid(String deviceKeyid) {
        this.deviceKeyid = deviceKeyid;
    }

    public String getMessageKeyid() {
        return messageKeyid;
    }

    public void setMessageKeyid(String messageKeyid) {
        this.messageKeyid = messageKeyid;
    }
}
