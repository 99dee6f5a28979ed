/*
 * Holds one immutable latitude/longitude pair, set only in the constructor; GPSConverterUtils
 * returns its results in this form.
 */
package com.renrevia.renrevia.util.gps;

/**
 * A latitude/longitude pair in degrees.
 */
public class GPS {

    private final double lat;
    private final double lon;

    public GPS(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
