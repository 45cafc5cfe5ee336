/*
 * Immutable blood-oxygen measurement update; value is the oxygen reading and rate the pulse, both
 * stored without range checks.
 */
package com.evmero.protocol.model.datas;

/**
 * 血氧测量：状态、进度（0-100）、血氧值与心率
 */
public class Spo2hData {
    private final int state;
    private final int progress;
    private final int value;
    private final int rate;

    public Spo2hData(int state, int progress, int value, int rate) {
        this.state = state;
        this.progress = progress;
        this.value = value;
        this.rate = rate;
    }

    public int getState() { return state; }
    public int getProgress() { return progress; }
    public int getValue() { return value; }
    public int getRate() { return rate; }
}
