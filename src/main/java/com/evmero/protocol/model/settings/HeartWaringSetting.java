/*
 * Immutable heart rate alarm bounds and on flag; high and low are stored as given, with no check
 * on their order.
 */
package com.evmero.protocol.model.settings;

/**
 * 心率报警：上限、下限与开关
 */
public class HeartWaringSetting {
    private final int high;
    private final int low;
    private final boolean open;

    public HeartWaringSetting(int high, int low, boolean open) {
        this.high = high;
        this.low = low;
        this.open = open;
    }

    public int getHigh() { return high; }
    public int getLow() { return low; }
    public boolean isOpen() { return open; }
}
