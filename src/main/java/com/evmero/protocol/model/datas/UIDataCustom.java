/*
 * Immutable holder of a byte array that is stored and returned by reference.
 */
package com.evmero.protocol.model.datas;

/**
 * 自定义表盘背景图的传输数据
 */
public class UIDataCustom {
    private final byte[] data;

    public UIDataCustom(byte[] data) {
        this.data = data;
    }

    public byte[] getData() { return data; }
}
