/*
 * Immutable battery snapshot; state is a raw code, so values outside 0-2 pass through unchecked.
 */
package com.evmero.protocol.model.datas;

/**
 * 电量：percent 为百分比，state 0 正常、1 充电中、2 低电
 */
public class BatteryData {
    private final int percent;
    private final int state;

    public BatteryData(int percent, int state) {
        this.percent = percent;
        this.state = state;
    }

    public int getPercent() { return percent; }
    public int getState() { return state; }
}
