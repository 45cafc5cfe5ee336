/*
 * Immutable group of four display and auto-measure switches. is24Hour names both the field and its
 * getter, so the getter is is24Hour() rather than isIs24Hour().
 */
package com.evmero.protocol.model.settings;

/**
 * 个性化设置：公制、24小时制、心率与血压自动测量
 */
public class CustomSetting {
    private final boolean metric;
    private final boolean is24Hour;
    private final boolean autoHeartDetect;
    private final boolean autoBpDetect;

    public CustomSetting(boolean metric, boolean is24Hour, boolean autoHeartDetect, boolean autoBpDetect) {
        this.metric = metric;
        this.is24Hour = is24Hour;
        this.autoHeartDetect = autoHeartDetect;
        this.autoBpDetect = autoBpDetect;
    }

    public boolean isMetric() { return metric; }
    public boolean is24Hour() { return is24Hour; }
    public boolean isAutoHeartDetect() { return autoHeartDetect; }
    public boolean isAutoBpDetect() { return autoBpDetect; }
}
