/*
 * Keeps one JSON-encoded alarm list per device address in a SharedPreferences file, and replaces
 * or removes entries by alarm id. Each change reads the stored list, edits it in memory and writes
 * the whole list back, so no list is cached between calls. Subclasses supply the file name and the
 * Gson list type, which lets Gson build elements of the subclass type.
 */
package com.evmero.protocol.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.protocol.model.settings.Alarm2Setting;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地闹钟列表：每个设备地址一份，按闹钟 id 保存设备上报的闹钟（JSON 存在 SharedPreferences 中）
 */
abstract class AlarmListStore<T extends Alarm2Setting> {
    private static final Gson GSON = new Gson();
    private final SharedPreferences sp;
    private final Type listType;

    AlarmListStore(Context context, String file, Type listType) {
        // Holding the application context keeps the store from pinning a short-lived context such
        // as an activity.
        this.sp = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
        this.listType = listType;
    }

    List<T> list(String mac) {
        List<T> list = null;
        try {
            // String.valueOf turns a null address into the key "null" instead of failing. A
            // missing key gives null JSON, which Gson turns into a null list.
            list = GSON.fromJson(sp.getString(String.valueOf(mac), null), listType);
        } catch (JsonParseException e) {
            VPLogger.e("alarm store unreadable: " + e.getMessage());
        }
        // Missing and unreadable data both yield a new mutable empty list, so updateAlarm can add
        // to it.
        return list == null ? new ArrayList<T>() : list;
    }

    private void save(String mac, List<T> alarms) {
        // apply writes to disk later, but the in-memory preferences change at once, so a following
        // list call already sees the new list.
        sp.edit().putString(String.valueOf(mac), GSON.toJson(alarms, listType)).apply();
    }

    /** 按设备地址与 id 更新一个闹钟，没有时添加 */
    public void updateAlarm(T alarm) {
        List<T> list = list(alarm.getBluetoothAddress());
        // Dropping every entry with the same id before adding keeps ids unique in the stored list.
        // The updated alarm moves to the end.
        remove(list, alarm.getAlarmId());
        list.add(alarm);
        save(alarm.getBluetoothAddress(), list);
    }

    /** 按设备地址与 id 删除一个闹钟 */
    public void deleteAlarm(T alarm) {
        List<T> list = list(alarm.getBluetoothAddress());
        remove(list, alarm.getAlarmId());
        save(alarm.getBluetoothAddress(), list);
    }

    /**
     * The iterator's remove allows entries to be dropped during the pass, and all entries with
     * that id go, not just the first.
     */
    private static void remove(List<? extends Alarm2Setting> list, int alarmId) {
        for (Iterator<? extends Alarm2Setting> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getAlarmId() == alarmId) {
                it.remove();
            }
        }
    }
}
