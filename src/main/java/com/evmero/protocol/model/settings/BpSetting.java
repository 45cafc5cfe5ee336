/*
 * Immutable private-mode blood pressure request; high and low are stored as given, with no check
 * that high exceeds low.
 */
package com.evmero.protocol.model.settings;

/**
 * 私人血压模式：开关与参考的高压、低压
 */
public class BpSetting {
    private final boolean open;
    private final int high;
    private final int low;

    public BpSetting(boolean open, int high, int low) {
        this.open = open;
        this.high = high;
        this.low = low;
    }

    public boolean isOpen() { return open; }
    public int getHigh() { return high; }
    public int getLow() { return low; }
}
