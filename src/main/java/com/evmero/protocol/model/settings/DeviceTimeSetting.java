/*
 * Immutable calendar time split into six ints, year through second. The parts are kept without
 * validation, so an out-of-range value such as month 13 is stored as given, and no time zone is
 * attached.
 */
package com.evmero.protocol.model.settings;

/**
 * 下发给设备的时间
 */
public class DeviceTimeSetting {
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;

    public DeviceTimeSetting(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getSecond() { return second; }
}
