/*
 * Immutable RR record for one moment, keyed by a date string plus hour, minute and second, holding
 * the intervals as an int array.
 */
package com.evmero.protocol.model.datas;

/**
 * RR逐跳数据：日期与时刻及该时刻的RR间期（毫秒）
 */
public class RRIntervalData {
    private final String date;
    private final int hour;
    private final int minute;
    private final int second;
    /**
     * The array is shared by reference; the getter returns the same instance, so writes through it
     * change this record.
     */
    private final int[] rrValues;

    public RRIntervalData(String date, int hour, int minute, int second, int[] rrValues) {
        this.date = date;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.rrValues = rrValues;
    }

    public String getDate() { return date; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getSecond() { return second; }
    public int[] getRrValues() { return rrValues; }
}
