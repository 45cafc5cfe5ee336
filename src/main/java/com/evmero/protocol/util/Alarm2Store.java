/*
 * Caches the alarms a device reports, one list per device address, in the SharedPreferences file
 * vp_sdk_alarm2 through AlarmListStore. getInstance builds a new store on each call, and every
 * instance reads and writes that same file.
 */
package com.evmero.protocol.util;

import android.content.Context;

import com.evmero.protocol.model.settings.Alarm2Setting;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 新版闹钟的本地缓存，保存设备上报的闹钟
 */
public class Alarm2Store extends AlarmListStore<Alarm2Setting> {
    private Alarm2Store(Context context) {
        super(context, "vp_sdk_alarm2", new TypeToken<List<Alarm2Setting>>() { }.getType());
    }

    public static Alarm2Store getInstance(Context context) {
        return new Alarm2Store(context);
    }

    public List<Alarm2Setting> getAlarmList(String mac) {
        return list(mac);
    }
}
