/*
 * Reading and setting the switches both report here, as a success flag plus an
 * AutoDetectStateSetting.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.AutoDetectStateSetting;

/**
 * 自动检测开关（S22）的读取与设置结果
 */
public interface ICustomProtocolStateListener extends IListener {
    void onAutoDetectStateChange(boolean success, AutoDetectStateSetting setting);
}
