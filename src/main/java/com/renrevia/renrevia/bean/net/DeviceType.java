package com.renrevia.renrevia.bean.net;

/**
 * A product type from the server (Gson); id is the product id (PID), e.g. "50392B".
 */
public class DeviceType {

    private String id;
    private String deviceName;
    private String picture;

    public String getId() {
        return id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPicture() {
        return picture;
    }
}
