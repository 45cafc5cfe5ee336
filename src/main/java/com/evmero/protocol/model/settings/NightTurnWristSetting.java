/*
 * Immutable night wrist-turn switch with its time window. The on flag comes first in the
 * constructor, unlike LongSeatSetting where it is last, so check the argument order when building
 * one.
 */
package com.evmero.protocol.model.settings;

/**
 * 夜间转腕：开关与时间段
 */
public class NightTurnWristSetting {
    private final boolean open;
    private final int startHour;
    private final int startMinute;
    private final int endHour;
    private final int endMinute;

    public NightTurnWristSetting(boolean open, int startHour, int startMinute, int endHour, int endMinute) {
        this.open = open;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public boolean isOpen() { return open; }
    public int getStartHour() { return startHour; }
    public int getStartMinute() { return startMinute; }
    public int getEndHour() { return endHour; }
    public int getEndMinute() { return endMinute; }
}
