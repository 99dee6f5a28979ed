package com.obririx.tools_base_bluetooth.bean;

/**
 * Connection state of a device, posted with the tag "ON_CONNECT_STATUS_CHANGE". status is the
 * name of the state, for example "STATUS_CONNECTED"; scheme names the device protocol.
 */
public class ConnectStatus {

    private String status;
    private String scheme;

    public ConnectStatus(String status, String scheme) {
        this.status = status;
        this.scheme = scheme;
    }

    public String getStatus() {
        return status;
    }

    public String getScheme() {
        return scheme;
    }
}
