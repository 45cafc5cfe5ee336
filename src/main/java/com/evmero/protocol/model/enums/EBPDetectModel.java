/*
 * Names the two blood pressure measuring modes, each carrying the integer code 0 or 1 that
 * getValue returns.
 */
package com.evmero.protocol.model.enums;

/**
 * 血压测量模式：通用模式或私人模式
 */
public enum EBPDetectModel {
    DETECT_MODEL_PUBLIC(0), DETECT_MODEL_PRIVATE(1);

    private final int value;

    EBPDetectModel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
