/*
 * Immutable current-weather entry for the first protocol version, which names a city instead of
 * carrying a date.
 */
package com.evmero.protocol.model.datas.weather;

/**
 * 当前天气（版本一）：城市、天气状态与最低、最高温度（摄氏）
 */
public class WeatherData {
    private final String cityName;
    private final int weatherState;
    /**
     * Whole-degree ints, negatives allowed; low is not checked against high.
     */
    private final int lowTemperature;
    private final int highTemperature;

    public WeatherData(String cityName, int weatherState, int lowTemperature, int highTemperature) {
        this.cityName = cityName;
        this.weatherState = weatherState;
        this.lowTemperature = lowTemperature;
        this.highTemperature = highTemperature;
    }

    public String getCityName() { return cityName; }
    public int getWeatherState() { return weatherState; }
    public int getLowTemperature() { return lowTemperature; }
    public int getHighTemperature() { return highTemperature; }
}
