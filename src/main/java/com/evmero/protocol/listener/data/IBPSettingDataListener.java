/*
 * Read, set and cancel all report through one callback: a success flag plus a BpSetting.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.BpSetting;

/**
 * 私人血压与动态校准的读取、设置与取消结果
 */
public interface IBPSettingDataListener extends IListener {
    void onBpSettingDataChange(boolean success, BpSetting setting);
}
