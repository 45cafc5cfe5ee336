/*
 * Immutable sleep session summary stored as received: two time strings, durations in minutes and a
 * curve string with one character per slot.
 */
package com.evmero.protocol.model.datas;

/**
 * 一段睡眠：日期、入睡与醒来时间（HH:mm）、深睡与浅睡分钟数、醒来次数、睡眠质量与睡眠曲线（每个字符一个时段：0深睡、1浅睡、2清醒，精准睡眠到4）
 */
public class SleepData {
    private final String date;
    private final String sleepDown;
    private final String sleepUp;
    private final int deepSleepTime;
    /**
     * Deep plus light minutes give the asleep total, for example 120 + 240 = 360; no sum is
     * stored.
     */
    private final int lowSleepTime;
    private final int wakeCount;
    private final int sleepQulity;
    /**
     * A curve such as "0112" reads deep, light, light, awake, one slot per character; it is not
     * parsed here.
     */
    private final String sleepLine;

    public SleepData(String date, String sleepDown, String sleepUp, int deepSleepTime, int lowSleepTime, int wakeCount, int sleepQulity, String sleepLine) {
        this.date = date;
        this.sleepDown = sleepDown;
        this.sleepUp = sleepUp;
        this.deepSleepTime = deepSleepTime;
        this.lowSleepTime = lowSleepTime;
        this.wakeCount = wakeCount;
        this.sleepQulity = sleepQulity;
        this.sleepLine = sleepLine;
    }

    public String getDate() { return date; }
    public String getSleepDown() { return sleepDown; }
    public String getSleepUp() { return sleepUp; }
    public int getDeepSleepTime() { return deepSleepTime; }
    public int getLowSleepTime() { return lowSleepTime; }
    public int getWakeCount() { return wakeCount; }
    public int getSleepQulity() { return sleepQulity; }
    public String getSleepLine() { return sleepLine; }
}
