/*
 * Receives the whole AlarmData2 result, unlike IAlarm2DataReadListener, which gets single
 * Alarm2Setting entries.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.AlarmData2;

/**
 * 新版闹钟操作的结果与当前列表
 */
public interface IAlarm2DataListListener extends IListener {
    void onAlarmDataChangeListListener(AlarmData2 alarmData2);
}
