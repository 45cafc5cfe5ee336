/*
 * Read and set both report here, as a success flag plus the LongSeatSetting the device returns.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.LongSeatSetting;

/**
 * 久坐提醒的读取与设置结果
 */
public interface ILongSeatDataListener extends IListener {
    void onLongSeatDataChange(boolean success, LongSeatSetting setting);
}
