/*
 * Immutable holder of a byte array that is stored and returned by reference.
 */
package com.evmero.protocol.model.datas;

/**
 * AGPS星历的传输数据
 */
public class UIDataAGPS {
    private final byte[] data;

    public UIDataAGPS(byte[] data) {
        this.data = data;
    }

    public byte[] getData() { return data; }
}
