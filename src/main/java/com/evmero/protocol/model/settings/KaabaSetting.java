/*
 * Immutable single switch, read through isOpen.
 */
package com.evmero.protocol.model.settings;

/**
 * 克尔白开关
 */
public class KaabaSetting {
    private final boolean open;

    public KaabaSetting(boolean open) {
        this.open = open;
    }

    public boolean isOpen() { return open; }
}
