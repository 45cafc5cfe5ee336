/*
 * Immutable heart-rate update; value is read alongside state, and state codes beyond 0-2 are not
 * rejected.
 */
package com.evmero.protocol.model.datas;

/**
 * 心率测量：state 0 测量中、1 设备忙、2 未佩戴，value 为心率值
 */
public class HeartData {
    private final int state;
    private final int value;

    public HeartData(int state, int value) {
        this.state = state;
        this.value = value;
    }

    public int getState() { return state; }
    public int getValue() { return value; }
}
