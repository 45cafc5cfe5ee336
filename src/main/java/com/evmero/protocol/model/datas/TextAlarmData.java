/*
 * Immutable holder that pairs the multi-alarm operation run on text alarms with its alarm list.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EMultiAlarmOprate;
import com.evmero.protocol.model.settings.TextAlarm2Setting;

import java.util.List;

/**
 * 文字闹钟操作的结果与本地保存的闹钟列表
 */
public class TextAlarmData {
    private final EMultiAlarmOprate oprate;
    /**
     * Stored by reference without a copy, so later changes to the passed list show through the
     * getter.
     */
    private final List<TextAlarm2Setting> textAlarm2SettingList;

    public TextAlarmData(EMultiAlarmOprate oprate, List<TextAlarm2Setting> textAlarm2SettingList) {
        this.oprate = oprate;
        this.textAlarm2SettingList = textAlarm2SettingList;
    }

    public EMultiAlarmOprate getOprate() { return oprate; }
    public List<TextAlarm2Setting> getTextAlarm2SettingList() { return textAlarm2SettingList; }
}
