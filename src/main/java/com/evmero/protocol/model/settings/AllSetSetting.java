/*
 * Immutable value for one combined setting, used both ways: AllSettingOperate builds a frame from
 * it and also builds a new one from each reply. In a built reply, type is null if the reply's type
 * number matches no EAllSetType.
 */
package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.EAllSetType;

/**
 * 全局设置的一项：类型、时间段、开关；oprate 1 设置、0 读取
 */
public class AllSetSetting {
    private final EAllSetType type;
    private final int startHour;
    private final int startMinute;
    private final int endHour;
    private final int endMinute;
    /**
     * open is an int that is written straight into the frame, not a boolean.
     */
    private final int open;
    /**
     * Only 1 selects set in AllSettingOperate; any other value reads. Settings built from replies
     * carry 1 for set and 0 otherwise.
     */
    private final int oprate;

    public AllSetSetting(EAllSetType type, int startHour, int startMinute, int endHour, int endMinute, int open, int oprate) {
        this.type = type;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.open = open;
        this.oprate = oprate;
    }

    public EAllSetType getType() { return type; }
    public int getStartHour() { return startHour; }
    public int getStartMinute() { return startMinute; }
    public int getEndHour() { return endHour; }
    public int getEndMinute() { return endMinute; }
    public int getOpen() { return open; }
    public int getOprate() { return oprate; }
}
