/*
 * Read and set share this one callback: a success flag plus the HeartWaringSetting the device
 * reports.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.HeartWaringSetting;

/**
 * 心率报警的读取与设置结果
 */
public interface IHeartWaringDataListener extends IListener {
    void onHeartWaringDataChange(boolean success, HeartWaringSetting setting);
}
