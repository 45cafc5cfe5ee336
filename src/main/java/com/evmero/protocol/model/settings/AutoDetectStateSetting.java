/*
 * Immutable set of four auto-detect switches, one boolean per measurement, read only through the
 * getters; nothing here encodes them for the device.
 */
package com.evmero.protocol.model.settings;

/**
 * 自动检测开关（S22）：心率、血压、血氧、体温
 */
public class AutoDetectStateSetting {
    private final boolean heart;
    private final boolean bp;
    private final boolean spo2h;
    private final boolean temperature;

    public AutoDetectStateSetting(boolean heart, boolean bp, boolean spo2h, boolean temperature) {
        this.heart = heart;
        this.bp = bp;
        this.spo2h = spo2h;
        this.temperature = temperature;
    }

    public boolean isHeart() { return heart; }
    public boolean isBp() { return bp; }
    public boolean isSpo2h() { return spo2h; }
    public boolean isTemperature() { return temperature; }
}
