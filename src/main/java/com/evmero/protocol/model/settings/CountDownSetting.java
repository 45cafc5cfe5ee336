/*
 * Immutable countdown request holding a duration in seconds and an on flag; the seconds are not
 * range-checked.
 */
package com.evmero.protocol.model.settings;

/**
 * 倒计时：时长（秒）与开关
 */
public class CountDownSetting {
    private final int seconds;
    private final boolean open;

    public CountDownSetting(int seconds, boolean open) {
        this.seconds = seconds;
        this.open = open;
    }

    public int getSeconds() { return seconds; }
    public boolean isOpen() { return open; }
}
