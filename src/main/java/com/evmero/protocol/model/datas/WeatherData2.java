/*
 * Immutable one-day forecast for the newer protocol, dated by three ints rather than a date
 * object.
 */
package com.evmero.protocol.model.datas;

/**
 * 一天的天气（新版协议）：日期、天气状态与最低、最高温度（摄氏）
 */
public class WeatherData2 {
    private final int year;
    private final int month;
    private final int day;
    /**
     * The weather state is a raw code; this class does not map it to a description.
     */
    private final int weatherState;
    /**
     * Temperatures are whole degrees and can be negative; nothing checks low against high.
     */
    private final int lowTemperature;
    private final int highTemperature;

    public WeatherData2(int year, int month, int day, int weatherState, int lowTemperature, int highTemperature) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.weatherState = weatherState;
        this.lowTemperature = lowTemperature;
        this.highTemperature = highTemperature;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getWeatherState() { return weatherState; }
    public int getLowTemperature() { return lowTemperature; }
    public int getHighTemperature() { return highTemperature; }
}
