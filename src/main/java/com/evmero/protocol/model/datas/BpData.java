/*
 * Immutable blood-pressure reading with measurement progress; every field is stored as received,
 * with no range checks on progress or pressures.
 */
package com.evmero.protocol.model.datas;

/**
 * 血压测量：状态、进度（0-100）、高压、低压与测量模式
 */
public class BpData {
    private final int state;
    private final int progress;
    /**
     * High and low pressure are independent ints; nothing here enforces high above low.
     */
    private final int highPressure;
    private final int lowPressure;
    private final boolean privateModel;

    public BpData(int state, int progress, int highPressure, int lowPressure, boolean privateModel) {
        this.state = state;
        this.progress = progress;
        this.highPressure = highPressure;
        this.lowPressure = lowPressure;
        this.privateModel = privateModel;
    }

    public int getState() { return state; }
    public int getProgress() { return progress; }
    public int getHighPressure() { return highPressure; }
    public int getLowPressure() { return lowPressure; }
    public boolean isPrivateModel() { return privateModel; }
}
