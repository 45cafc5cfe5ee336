/*
 * Immutable low-power request. BatteryLowPowerOperate writes its seven ints into the frame in
 * field order: oprate as the operation byte, then a zero result slot, then state and the five
 * parameters.
 */
package com.evmero.protocol.model.settings;

/**
 * 低功耗：oprate 1 设置、2 读取；state 1 开、2 关；其余为提醒、转腕、亮度与震动参数
 */
public class LowPowerSetting {
    /**
     * oprate goes out unchanged as the frame's operation byte, so values other than 1 or 2 are not
     * filtered here.
     */
    private final int oprate;
    private final int state;
    private final int notify;
    private final int trunwrister;
    private final int normallight;
    private final int shockdelay;
    private final int shocktime;

    public LowPowerSetting(int oprate, int state, int notify, int trunwrister, int normallight, int shockdelay, int shocktime) {
        this.oprate = oprate;
        this.state = state;
        this.notify = notify;
        this.trunwrister = trunwrister;
        this.normallight = normallight;
        this.shockdelay = shockdelay;
        this.shocktime = shocktime;
    }

    public int getOprate() { return oprate; }
    public int getState() { return state; }
    public int getNotify() { return notify; }
    public int getTrunwrister() { return trunwrister; }
    public int getNormallight() { return normallight; }
    public int getShockdelay() { return shockdelay; }
    public int getShocktime() { return shocktime; }
}
