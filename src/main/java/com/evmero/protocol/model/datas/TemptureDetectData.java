/*
 * Immutable snapshot of a temperature measurement in progress, pairing a raw state and progress
 * with two float readings stored as given.
 */
package com.evmero.protocol.model.datas;

/**
 * 体温测量：状态、进度（0-100）、体温与体表温度（摄氏度）
 */
public class TemptureDetectData {
    private final int state;
    private final int progress;
    private final float tempture;
    private final float baseTempture;

    public TemptureDetectData(int state, int progress, float tempture, float baseTempture) {
        this.state = state;
        this.progress = progress;
        this.tempture = tempture;
        this.baseTempture = baseTempture;
    }

    public int getState() { return state; }
    public int getProgress() { return progress; }
    public float getTempture() { return tempture; }
    public float getBaseTempture() { return baseTempture; }
}
