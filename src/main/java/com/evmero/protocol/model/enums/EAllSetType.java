/*
 * Maps each combined-setting kind to the type number that getValue returns for the device frame.
 */
package com.evmero.protocol.model.enums;

/**
 * 综合设置的类型，value 为设备协议中的类型号
 */
public enum EAllSetType {
    SPO2H_NIGHT_AUTO_DETECT(1);

    private final int value;

    EAllSetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
