/*
 * Holds one new-style alarm. The five values fixed at construction go into the device frame.
 * alarmId, bluetoothAddress and MAFlag stay mutable because they are filled in afterwards, as
 * Alarm2Operate.mark does for alarms read from the device.
 */
package com.evmero.protocol.model.settings;

/**
 * 新版闹钟：时间、重复（星期位，bit0 周一，0 为单次）、场景与开关。id、设备地址与标记由 SDK 在添加时填写。
 */
public class Alarm2Setting {
    private final int hour;
    private final int minute;
    private final int week;
    private final int scene;
    private final boolean open;
    private int alarmId;
    private String bluetoothAddress;
    private String MAFlag;

    public Alarm2Setting(int hour, int minute, int week, int scene, boolean open) {
        this.hour = hour;
        this.minute = minute;
        this.week = week;
        this.scene = scene;
        this.open = open;
    }

    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getWeek() { return week; }
    public int getScene() { return scene; }
    public boolean isOpen() { return open; }
    public int getAlarmId() { return alarmId; }
    public String getBluetoothAddress() { return bluetoothAddress; }
    public String getMAFlag() { return MAFlag; }
    public void setAlarmId(int alarmId) { this.alarmId = alarmId; }
    public void setBluetoothAddress(String bluetoothAddress) { this.bluetoothAddress = bluetoothAddress; }
    public void setMAFlag(String MAFlag) { this.MAFlag = MAFlag; }

    @Override
    public String toString() {
        // Prints the flag first, so an alarm with no flag yet starts with null. Minutes are not
        // zero-padded: flag ab-2 at hour 7, minute 5 prints as "ab-2 7:5 week=...".
        return MAFlag + " " + hour + ":" + minute + " week=" + week + " scene=" + scene + " open=" + open;
    }
}
