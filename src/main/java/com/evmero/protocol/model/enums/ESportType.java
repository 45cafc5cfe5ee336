/*
 * Maps each sport mode to its protocol number from getValue: NONE is 0, and the modes are numbered
 * 1 to 7 in declaration order.
 */
package com.evmero.protocol.model.enums;

/**
 * 运动模式类型，value 为设备协议中的类型号，NONE 表示不指定
 */
public enum ESportType {
    NONE(0), OUTDOOR_RUN(1), OUTDOOR_WALK(2), INDOOR_RUN(3), INDOOR_WALK(4), CYCLING(5), SWIMMING(6), CLIMBING(7);

    private final int value;

    ESportType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
