/*
 * Immutable pair of on flag and reminder level; the level is kept as given, without range checks.
 */
package com.evmero.protocol.model.settings;

/**
 * 血氧呼吸暂停提醒：开关与提醒等级
 */
public class BreathBreakRemindSetting {
    private final boolean open;
    private final int level;

    public BreathBreakRemindSetting(boolean open, int level) {
        this.open = open;
        this.level = level;
    }

    public boolean isOpen() { return open; }
    public int getLevel() { return level; }
}
