/*
 * Read and set both report here, as a success flag plus the duration as an int.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 亮屏时长（秒）的读取与设置结果
 */
public interface IScreenLightTimeListener extends IListener {
    void onScreenLightTimeDataChange(boolean success, int seconds);
}
