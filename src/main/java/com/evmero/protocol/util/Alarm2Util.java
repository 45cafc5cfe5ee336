/*
 * Caps alarm lists at fixed sizes and picks the next alarm id as the smallest positive id that no
 * alarm in the given list holds. Both id methods share one search, so ordinary and text alarms
 * follow the same rule.
 */
package com.evmero.protocol.util;

import com.evmero.protocol.model.settings.Alarm2Setting;

import java.util.List;

/**
 * 新版闹钟与文字闹钟的数量上限与 id 分配：id 从 1 开始，取未被占用的最小值
 */
public final class Alarm2Util {
    public static final int MAX_ALARM = 20;
    public static final int MAX_TEXT_ALARM = 10;

    private Alarm2Util() {
    }

    /**
     * True once the list holds 20 or more entries, whatever ids they carry.
     */
    public static boolean isAlarmListFull(List<? extends Alarm2Setting> alarms) {
        return alarms.size() >= MAX_ALARM;
    }

    public static boolean isTextAlarmListFull(List<? extends Alarm2Setting> alarms) {
        return alarms.size() >= MAX_TEXT_ALARM;
    }

    public static int getUnAddId(List<? extends Alarm2Setting> alarms) {
        return firstFreeId(alarms);
    }

    public static int getUnAddTextAlarmId(List<? extends Alarm2Setting> alarms) {
        return firstFreeId(alarms);
    }

    /**
     * Tries ids 1, 2, 3 and so on, scanning the whole list for each. For ids {1, 2, 4} it returns
     * 3, and for an empty list it returns 1. The loop always ends because n alarms can occupy at
     * most n ids.
     */
    private static int firstFreeId(List<? extends Alarm2Setting> alarms) {
        for (int id = 1; ; id++) {
            boolean used = false;
            for (Alarm2Setting a : alarms) {
                used |= a.getAlarmId() == id;
            }
            if (!used) {
                return id;
            }
        }
    }
}
