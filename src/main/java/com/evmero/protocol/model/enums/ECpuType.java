/*
 * Names the two watch chip kinds, each with the integer that getValue returns for storing.
 */
package com.evmero.protocol.model.enums;

/**
 * 手表芯片类型，value 为本地存储的值
 */
public enum ECpuType {
    NORIC(0), TI(1);

    private final int value;

    ECpuType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
