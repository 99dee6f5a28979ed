/*
 * Plain data holder that pairs two device records of the same nested type, one under each field.
 * Each record carries identifiers, a MAC and a latitude/longitude pair, all as strings. Any field
 * left unset stays null.
 */
package com.renrevia.renrevia.bean.net;

public class AddDevice {
    /**
     * Both fields are typed DeviceData, so one record object can be set into either field or into
     * both.
     */
    private DeviceData appUserDeviceParam;
    private DeviceData deviceParam;

    public DeviceData getAppUserDeviceParam() {
        return appUserDeviceParam;
    }

    public void setAppUserDeviceParam(DeviceData appUserDeviceParam) {
        this.appUserDeviceParam = appUserDeviceParam;
    }

    public DeviceData getDeviceParam() {
        return deviceParam;
    }

    public void setDeviceParam(DeviceData deviceParam) {
        this.deviceParam = deviceParam;
    }

    /**
     * Static nested, so a record can be built without an enclosing AddDevice and then handed to
     * either setter.
     */
    public static class DeviceData {

        private String appUserKeyid;
        private String deviceKeyid;
        private String devicetypeKeyid;
        private String mac;
        /**
         * lat and lng are stored as text; nothing here parses them or checks their range, so any
         * string is accepted as given.
         */
        private String lat;
        private String lng;

        public String getDevicetypeKeyid() {
            return devicetypeKeyid;
        }

        public void setDevicetypeKeyid(String devicetypeKeyid) {
            this.devicetypeKeyid = devicetypeKeyid;
        }

        public String getDeviceKeyid() {
            return deviceKeyid;
        }

        public void setDeviceKeyid(String deviceKeyid) {
            this.deviceKeyid = deviceKeyid;
        }

        public String getAppUserKeyid() {
            return appUserKeyid;
        }

        public void setAppUserKeyid(String appUserKeyid) {
            this.appUserKeyid = appUserKeyid;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }
    }
}
