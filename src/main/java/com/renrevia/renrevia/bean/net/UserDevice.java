/*
 * Links a user identifier to a device identifier and can also carry the device's own record as a
 * nested Device. All fields are plain accessors with no checks, so the link and the nested record
 * are only as consistent as callers make them.
 */
package com.renrevia.renrevia.bean.net;

public class UserDevice {

    private String id;
    private String userKeyid;
    private String deviceKeyid;
    /**
     * Primitive int, so it reads 0 when never set; its meaning comes only from the values callers
     * store.
     */
    private int isDeleted;
    /**
     * Null unless set; nothing here checks that its id matches deviceKeyid.
     */
    private Device device;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserKeyid() {
        return userKeyid;
    }

    public void setUserKeyid(String userKeyid) {
        this.userKeyid = userKeyid;
    }

    public String getDeviceKeyid() {
        return deviceKeyid;
    }

    public void setDeviceKeyid(String deviceKeyid) {
        this.deviceKeyid = deviceKeyid;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Static nested, so it can be built and filled on its own before being attached through
     * setDevice.
     */
    public static class Device {

        private String id;
        private String mac;
        private String devicetypeKeyid;
        private String deviceName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getDevicetypeKeyid() {
            return devicetypeKeyid;
        }

        public void setDevicetypeKeyid(String devicetypeKeyid) {
            this.devicetypeKeyid = devicetypeKeyid;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
    }
}
