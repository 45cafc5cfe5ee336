/*
 * Maps each watch language to its protocol number from getValue. UNKNOW holds 0 but is declared
 * last, so ordinal order differs from value order.
 */
package com.evmero.protocol.model.enums;

/**
 * 手表语言，value 为设备协议中的语言号
 */
public enum ELanguage {
    CHINA(1), ENGLISH(2), JAPANESE(3), KOREAN(4), GERMAN(5), RUSSIAN(6), SPANISH(7), ITALIAN(8), FRENCH(9),
    PORTUGUESE(10), ARABIC(11), CHINA_TRADITIONAL(12), UNKNOW(0);

    private final int value;

    ELanguage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
