/*
 * Two callbacks: the switch state after setting it, and coordinates as latitude and longitude
 * doubles.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * GPS 上报：开关的设置结果与设备上报的经纬度
 */
public interface IReportGpsDataListener extends IListener {
    void onReportGpsSwitch(boolean open);
    void onReportGpsData(double latitude, double longitude);
}
