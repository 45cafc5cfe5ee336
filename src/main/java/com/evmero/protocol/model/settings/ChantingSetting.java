/*
 * Immutable date to query, with year, month and day stored as separate ints and not checked as a
 * real calendar date.
 */
package com.evmero.protocol.model.settings;

/**
 * 要读取诵经计数的日期
 */
public class ChantingSetting {
    private final int year;
    private final int month;
    private final int day;

    public ChantingSetting(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
}
