/*
 * Selects which ECG records to cover, each kind carrying the code 0, 1 or 2 from getValue.
 */
package com.evmero.protocol.model.enums;

/**
 * 心电数据类型：全部、手动测量、自动测量
 */
public enum EEcgDataType {
    ALL(0), MANUALLY(1), AUTO(2);

    private final int value;

    EEcgDataType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
