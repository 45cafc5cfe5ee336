/*
 * Immutable single switch for wear detection, read through isOpen.
 */
package com.evmero.protocol.model.settings;

/**
 * 佩戴检测开关
 */
public class CheckWearSetting {
    private final boolean open;

    public CheckWearSetting(boolean open) {
        this.open = open;
    }

    public boolean isOpen() { return open; }
}
