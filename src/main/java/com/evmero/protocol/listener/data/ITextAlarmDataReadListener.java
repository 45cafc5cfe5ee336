/*
 * Callback contract that receives one text-alarm setting per call while the device reports its
 * alarms during a read.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.TextAlarm2Setting;

/**
 * 读取文字闹钟时设备上报的每一个闹钟
 */
public interface ITextAlarmDataReadListener extends IListener {
    void onAlarmDataChangeListener(TextAlarm2Setting textAlarm2Setting);
}
