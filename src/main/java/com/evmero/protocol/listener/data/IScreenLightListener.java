/*
 * Read and set share this callback: a success flag plus the ScreenSetting the device reports.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.ScreenSetting;

/**
 * 屏幕亮度的读取与设置结果
 */
public interface IScreenLightListener extends IListener {
    void onScreenLightDataChange(boolean success, ScreenSetting setting);
}
