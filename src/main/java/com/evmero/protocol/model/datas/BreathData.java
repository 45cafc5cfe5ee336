/*
 * Immutable snapshot of one breathing-rate measurement update; state, progress and rate are plain
 * ints stored without range checks.
 */
package com.evmero.protocol.model.datas;

/**
 * 呼吸率测量：状态、进度（0-100）与每分钟呼吸次数
 */
public class BreathData {
    private final int state;
    private final int progress;
    private final int value;

    public BreathData(int state, int progress, int value) {
        this.state = state;
        this.progress = progress;
        this.value = value;
    }

    public int getState() { return state; }
    public int getProgress() { return progress; }
    public int getValue() { return value; }
}
