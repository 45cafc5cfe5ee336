/*
 * Immutable single brightness level, stored without range checks.
 */
package com.evmero.protocol.model.settings;

/**
 * 屏幕亮度等级
 */
public class ScreenSetting {
    private final int level;

    public ScreenSetting(int level) {
        this.level = level;
    }

    public int getLevel() { return level; }
}
