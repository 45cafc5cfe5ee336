/*
 * Immutable blood-oxygen sample stamped with a date string plus hour and minute, carrying oxygen,
 * heart and breathing values as separate ints.
 */
package com.evmero.protocol.model.datas;

/**
 * 血氧原始数据：日期与时刻、血氧值、心率与呼吸率
 */
public class Spo2hOriginData {
    private final String date;
    private final int hour;
    private final int minute;
    /**
     * The three readings sit side by side; none is derived from another, so the caller must supply
     * each one.
     */
    private final int spo2Value;
    private final int heartValue;
    private final int breathValue;

    public Spo2hOriginData(String date, int hour, int minute, int spo2Value, int heartValue, int breathValue) {
        this.date = date;
        this.hour = hour;
        this.minute = minute;
        this.spo2Value = spo2Value;
        this.heartValue = heartValue;
        this.breathValue = breathValue;
    }

    public String getDate() { return date; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getSpo2Value() { return spo2Value; }
    public int getHeartValue() { return heartValue; }
    public int getBreathValue() { return breathValue; }
}
