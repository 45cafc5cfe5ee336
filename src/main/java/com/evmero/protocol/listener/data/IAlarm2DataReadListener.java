/*
 * Called once for each alarm read, with that alarm's Alarm2Setting; the combined result goes to
 * IAlarm2DataListListener.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.Alarm2Setting;

/**
 * 读取新版闹钟时设备上报的每一个闹钟
 */
public interface IAlarm2DataReadListener extends IListener {
    void onAlarmDataChangeListener(Alarm2Setting alarm2Setting);
}
