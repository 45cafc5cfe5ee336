/*
 * Immutable body-temperature record stamped with a date string plus hour and minute, holding two
 * float readings.
 */
package com.evmero.protocol.model.datas;

/**
 * 手表记录的体温：日期与时刻、体温与体表温度（摄氏度）
 */
public class TemptureData {
    private final String date;
    private final int hour;
    private final int minute;
    /**
     * A float keeps one-decimal readings such as 36.5 without scaling.
     */
    private final float tempture;
    private final float baseTempture;

    public TemptureData(String date, int hour, int minute, float tempture, float baseTempture) {
        this.date = date;
        this.hour = hour;
        this.minute = minute;
        this.tempture = tempture;
        this.baseTempture = baseTempture;
    }

    public String getDate() { return date; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public float getTempture() { return tempture; }
    public float getBaseTempture() { return baseTempture; }
}
