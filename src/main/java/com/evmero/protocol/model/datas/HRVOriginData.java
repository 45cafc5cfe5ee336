/*
 * Immutable HRV sample stamped with a date string plus hour and minute, holding HRV and heart rate
 * as separate ints.
 */
package com.evmero.protocol.model.datas;

/**
 * HRV原始数据：日期与时刻、HRV值与心率
 */
public class HRVOriginData {
    /**
     * The date is kept as text, apart from the numeric hour and minute; no format is enforced
     * here.
     */
    private final String date;
    private final int hour;
    private final int minute;
    private final int hrvValue;
    private final int heartValue;

    public HRVOriginData(String date, int hour, int minute, int hrvValue, int heartValue) {
        this.date = date;
        this.hour = hour;
        this.minute = minute;
        this.hrvValue = hrvValue;
        this.heartValue = heartValue;
    }

    public String getDate() { return date; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getHrvValue() { return hrvValue; }
    public int getHeartValue() { return heartValue; }
}
