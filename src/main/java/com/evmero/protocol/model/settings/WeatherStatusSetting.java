/*
 * Immutable pair of flags, weather on and Celsius units, read through the two getters.
 */
package com.evmero.protocol.model.settings;

/**
 * 天气功能启用状态与温度单位（摄氏）
 */
public class WeatherStatusSetting {
    private final boolean open;
    private final boolean celsius;

    public WeatherStatusSetting(boolean open, boolean celsius) {
        this.open = open;
        this.celsius = celsius;
    }

    public boolean isOpen() { return open; }
    public boolean isCelsius() { return celsius; }
}
