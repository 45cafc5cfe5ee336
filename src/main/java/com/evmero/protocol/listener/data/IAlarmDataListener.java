/*
 * One callback serves both read and set: a success flag plus the device's alarms as a list of
 * AlarmSetting.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.AlarmSetting;

import java.util.List;

/**
 * 闹钟（版本一）的读取与设置结果
 */
public interface IAlarmDataListener extends IListener {
    void onAlarmDataChange(boolean success, List<AlarmSetting> alarms);
}
