/*
 * Single callback used for both reading and writing menstrual settings, pairing the outcome with
 * the setting.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.WomenSetting;

/**
 * 女性经期设置的读取与设置结果
 */
public interface IWomenDataListener extends IListener {
    void onWomenDataChange(boolean success, WomenSetting setting);
}
