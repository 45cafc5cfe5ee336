/*
 * Read and set share this callback: a success flag plus the CountDownSetting the device reports.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.CountDownSetting;

/**
 * 倒计时的读取与设置结果
 */
public interface ICountDownListener extends IListener {
    void onCountDownDataChange(boolean success, CountDownSetting setting);
}
