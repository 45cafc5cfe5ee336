/*
 * Read and set results share this one callback: a success flag plus the BreathBreakRemindSetting
 * the device reports.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.BreathBreakRemindSetting;

/**
 * 血氧呼吸暂停提醒的读取与设置结果
 */
public interface ISpo2hBreathBreakRemainListener extends IListener {
    void onBreathBreakRemindDataChange(boolean success, BreathBreakRemindSetting setting);
}
