/*
 * Read cursor for raw data. day, onlyReadOneDay and watchDay are fixed, but position has a setter,
 * so the same object can be moved to a later record within the day between reads.
 */
package com.evmero.protocol.model.settings;

/**
 * 读取原始数据（及体温、血氧、HRV原始数据）：从第几天（0为今天）开始、当天从第几条开始（从1起）、是否只读这一天、手表保存的天数
 */
public class ReadOriginSetting {
    private final int day;
    private int position;
    private final boolean onlyReadOneDay;
    private final int watchDay;

    public ReadOriginSetting(int day, int position, boolean onlyReadOneDay, int watchDay) {
        this.day = day;
        this.position = position;
        this.onlyReadOneDay = onlyReadOneDay;
        this.watchDay = watchDay;
    }

    public int getDay() { return day; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public boolean isOnlyReadOneDay() { return onlyReadOneDay; }
    public int getWatchDay() { return watchDay; }
}
