/*
 * Immutable menstrual cycle input: a stage code, the period and cycle lengths in days, and the
 * last period's date as three ints. None are validated, so a cycle shorter than the period, such
 * as cycle 3 with period 5, is kept as given.
 */
package com.evmero.protocol.model.settings;

/**
 * 女性经期：阶段、经期天数、周期天数与最近一次经期的日期
 */
public class WomenSetting {
    private final int stage;
    private final int menstruationDays;
    private final int cycleDays;
    private final int year;
    private final int month;
    private final int day;

    public WomenSetting(int stage, int menstruationDays, int cycleDays, int year, int month, int day) {
        this.stage = stage;
        this.menstruationDays = menstruationDays;
        this.cycleDays = cycleDays;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getStage() { return stage; }
    public int getMenstruationDays() { return menstruationDays; }
    public int getCycleDays() { return cycleDays; }
    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
}
