/*
 * Adds nothing beyond its parent; only the type tells it apart.
 */
package com.evmero.protocol.model.settings;

/**
 * 设备要求时 app 下发的经纬度
 */
public class GpsLatLongSettingFromApp extends GpsLatLongSetting {
    public GpsLatLongSettingFromApp(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
