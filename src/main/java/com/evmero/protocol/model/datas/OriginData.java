/*
 * Immutable record for one time slot of original data, keyed by a date string plus hour and
 * minute, with each measure held in its own final field.
 */
package com.evmero.protocol.model.datas;

/**
 * 5分钟（或汇总后半小时）的原始数据：日期与时刻、步数、心率、运动量、高低压、卡路里（千卡）、距离（米）、血氧与HRV（协议版本3）
 */
public class OriginData {
    private final String date;
    private final int hour;
    private final int minute;
    private final int step;
    private final int heartValue;
    /**
     * The sport value is a separate measure from step and is not derived from it here.
     */
    private final int sportValue;
    private final int highValue;
    private final int lowValue;
    /**
     * Calories are a double while distance is an int, so fractional kilocalories survive but
     * distance stays in whole meters.
     */
    private final double calories;
    private final int distance;
    private final int spo2Value;
    private final int hrvValue;

    /**
     * Twelve positional parameters, many of them consecutive ints; swapping two, such as highValue
     * and lowValue, compiles without error.
     */
    public OriginData(String date, int hour, int minute, int step, int heartValue, int sportValue, int highValue, int lowValue, double calories, int distance, int spo2Value, int hrvValue) {
        this.date = date;
        this.hour = hour;
        this.minute = minute;
        this.step = step;
        this.heartValue = heartValue;
        this.sportValue = sportValue;
        this.highValue = highValue;
        this.lowValue = lowValue;
        this.calories = calories;
        this.distance = distance;
        this.spo2Value = spo2Value;
        this.hrvValue = hrvValue;
    }

    public String getDate() { return date; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getStep() { return step; }
    public int getHeartValue() { return heartValue; }
    public int getSportValue() { return sportValue; }
    public int getHighValue() { return highValue; }
    public int getLowValue() { return lowValue; }
    public double getCalories() { return calories; }
    public int getDistance() { return distance; }
    public int getSpo2Value() { return spo2Value; }
    public int getHrvValue() { return hrvValue; }
}
