/*
 * Caches the text alarms a device reports, one list per device address, in the SharedPreferences
 * file vp_sdk_text_alarm through AlarmListStore, decoding entries as TextAlarm2Setting.
 * getInstance builds a new store on each call, and all instances share that file.
 */
package com.evmero.protocol.util;

import android.content.Context;

import com.evmero.protocol.model.settings.TextAlarm2Setting;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 文字闹钟的本地缓存，保存设备上报的文字闹钟
 */
public class TextAlarmStore extends AlarmListStore<TextAlarm2Setting> {
    private TextAlarmStore(Context context) {
        super(context, "vp_sdk_text_alarm", new TypeToken<List<TextAlarm2Setting>>() { }.getType());
    }

    public static TextAlarmStore getInstance(Context context) {
        return new TextAlarmStore(context);
    }

    public List<TextAlarm2Setting> getTextAlarmList(String mac) {
        return list(mac);
    }
}
