package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 设备要求 app 下发经纬度（用 settingGpsLatLonfromApp 回答）
 */
public interface IAppReportGpsDataListener extends IListener {
    void onRequestAppReportGps();
}
