/*
 * Mutable date-time value with fields from year down to second, changed through setters and
 * printed in a fixed zero-padded form.
 */
package com.evmero.protocol.model.datas;

/**
 * 设备协议中的日期与时间
 */
public class TimeData {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    /**
     * Leaves every field at 0, so toString prints 0000-00-00 00:00:00 until the setters run.
     */
    public TimeData() {
    }

    public TimeData(int year, int month, int day) {
        // The date-only form delegates with hour, minute and second set to 0.
        this(year, month, day, 0, 0, 0);
    }

    public TimeData(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps ASCII digits whatever the default locale; month 5, day 7 and hour 9
        // print as 05, 07 and 09, and %04d pads the year without cutting longer numbers.
        return String.format(java.util.Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }
}
