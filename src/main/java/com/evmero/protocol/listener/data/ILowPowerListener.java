/*
 * No separate success flag is passed; the whole result comes inside one LowPowerData object.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.LowPowerData;

/**
 * 低功耗模式的读取与设置结果
 */
public interface ILowPowerListener extends IListener {
    void onLowpowerDataDataChange(LowPowerData lowPowerData);
}
