/*
 * Immutable sleep read request holding a start day offset, a one-day flag and the watch's stored
 * day count. Unlike ReadOriginSetting, it has no per-day record position.
 */
package com.evmero.protocol.model.settings;

/**
 * 读取睡眠：从第几天（0为今天）开始，是否只读这一天，手表保存的天数
 */
public class ReadSleepSetting {
    private final int day;
    private final boolean onlyReadOneDay;
    private final int watchDay;

    public ReadSleepSetting(int day, boolean onlyReadOneDay, int watchDay) {
        this.day = day;
        this.onlyReadOneDay = onlyReadOneDay;
        this.watchDay = watchDay;
    }

    public int getDay() { return day; }
    public boolean isOnlyReadOneDay() { return onlyReadOneDay; }
    public int getWatchDay() { return watchDay; }
}
