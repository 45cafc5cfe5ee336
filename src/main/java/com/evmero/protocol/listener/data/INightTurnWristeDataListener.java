/*
 * Read and set share this one callback: a success flag plus the NightTurnWristSetting the device
 * reports.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.NightTurnWristSetting;

/**
 * 夜间转腕的读取与设置结果
 */
public interface INightTurnWristeDataListener extends IListener {
    void onNightTurnWristeDataChange(boolean success, NightTurnWristSetting setting);
}
