/*
 * Immutable sedentary reminder window and threshold in minutes. The window is four separate hour
 * and minute ints with no check that start precedes end, so a window crossing midnight, such as
 * 22:00 to 06:00, is stored as given.
 */
package com.evmero.protocol.model.settings;

/**
 * 久坐提醒：时间段、阈值（分钟）与开关
 */
public class LongSeatSetting {
    private final int startHour;
    private final int startMinute;
    private final int endHour;
    private final int endMinute;
    private final int threshold;
    private final boolean open;

    public LongSeatSetting(int startHour, int startMinute, int endHour, int endMinute, int threshold, boolean open) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.threshold = threshold;
        this.open = open;
    }

    public int getStartHour() { return startHour; }
    public int getStartMinute() { return startMinute; }
    public int getEndHour() { return endHour; }
    public int getEndMinute() { return endMinute; }
    public int getThreshold() { return threshold; }
    public boolean isOpen() { return open; }
}
