/*
 * Immutable fatigue measurement update; state, progress and fatigue level are stored as given,
 * without range checks.
 */
package com.evmero.protocol.model.datas;

/**
 * 疲劳度测量：状态、进度（0-100）与疲劳度
 */
public class FatigueData {
    private final int state;
    private final int progress;
    private final int value;

    public FatigueData(int state, int progress, int value) {
        this.state = state;
        this.progress = progress;
        this.value = value;
    }

    public int getState() { return state; }
    public int getProgress() { return progress; }
    public int getValue() { return value; }
}
