/*
 * Holds one first-version alarm as an immutable hour, minute and on flag, with no id, week or
 * scene, unlike Alarm2Setting.
 */
package com.evmero.protocol.model.settings;

/**
 * 闹钟（版本一）的一个闹钟
 */
public class AlarmSetting {
    private final int hour;
    private final int minute;
    private final boolean open;

    public AlarmSetting(int hour, int minute, boolean open) {
        this.hour = hour;
        this.minute = minute;
        this.open = open;
    }

    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public boolean isOpen() { return open; }
}
