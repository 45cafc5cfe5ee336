/*
 * Immutable holder that pairs the multi-alarm operation that ran with its alarm list; only the
 * references are final.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EMultiAlarmOprate;
import com.evmero.protocol.model.settings.Alarm2Setting;

import java.util.List;

/**
 * 新版闹钟操作的结果与本地保存的闹钟列表
 */
public class AlarmData2 {
    private final EMultiAlarmOprate oprate;
    /**
     * Stored by reference without a copy, so later changes to the passed list show through the
     * getter.
     */
    private final List<Alarm2Setting> alarm2SettingList;

    public AlarmData2(EMultiAlarmOprate oprate, List<Alarm2Setting> alarm2SettingList) {
        this.oprate = oprate;
        this.alarm2SettingList = alarm2SettingList;
    }

    public EMultiAlarmOprate getOprate() { return oprate; }
    public List<Alarm2Setting> getAlarm2SettingList() { return alarm2SettingList; }
}
