/*
 * Immutable reply to a low-power command: a success flag plus six raw ints copied unchanged into
 * final fields.
 */
package com.evmero.protocol.model.datas;

/**
 * 设备回的低功耗状态：state 1 开、2 关，其余为提醒、转腕、亮度与震动参数
 */
public class LowPowerData {
    /**
     * Independent of state: the reply carries a state code whatever this flag holds.
     */
    private final boolean success;
    /**
     * Codes other than 1 and 2 are stored as received; nothing here maps them.
     */
    private final int state;
    private final int notify;
    private final int trunwrister;
    private final int normallight;
    private final int shockdelay;
    private final int shocktime;

    public LowPowerData(boolean success, int state, int notify, int trunwrister, int normallight, int shockdelay, int shocktime) {
        this.success = success;
        this.state = state;
        this.notify = notify;
        this.trunwrister = trunwrister;
        this.normallight = normallight;
        this.shockdelay = shockdelay;
        this.shocktime = shocktime;
    }

    public boolean isSuccess() { return success; }
    public int getState() { return state; }
    public int getNotify() { return notify; }
    public int getTrunwrister() { return trunwrister; }
    public int getNormallight() { return normallight; }
    public int getShockdelay() { return shockdelay; }
    public int getShocktime() { return shocktime; }
}
