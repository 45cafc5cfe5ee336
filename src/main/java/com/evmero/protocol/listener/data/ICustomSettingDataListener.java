/*
 * Read and set results share this one callback: a success flag plus the CustomSetting the device
 * reports.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.CustomSetting;

/**
 * 个性化设置（公英制、时制、自动测量）的读取与设置结果
 */
public interface ICustomSettingDataListener extends IListener {
    void onCustomSettingDataChange(boolean success, CustomSetting setting);
}
