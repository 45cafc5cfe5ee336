/*
 * Single callback for weather sync or enable results, delivering the status object in the same
 * call as the success flag.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.WeatherStatusSetting;

/**
 * 天气：数据同步与启用状态的结果
 */
public interface IWeatherStatusDataListener extends IListener {
    void onWeatherDataChange(boolean success, WeatherStatusSetting status);
}
