/*
 * Immutable latitude and longitude held as doubles in degrees; the values are not bounded to valid
 * coordinate ranges.
 */
package com.evmero.protocol.model.settings;

/**
 * 经纬度（度）
 */
public class GpsLatLongSetting {
    private final double latitude;
    private final double longitude;

    public GpsLatLongSetting(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
