/*
 * One callback for read and set, giving a success flag and the AllSetSetting the device holds.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.AllSetSetting;

/**
 * 全局设置（如血氧夜间自动检测）的读取与设置结果
 */
public interface IAllSetDataListener extends IListener {
    void onAllSetDataChange(boolean success, AllSetSetting setting);
}
