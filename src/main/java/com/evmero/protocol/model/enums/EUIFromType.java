/*
 * Watch face source codes 0 to 2; BigDataOperate sends them in info requests and maps reply bytes
 * back to them.
 */
package com.evmero.protocol.model.enums;

/**
 * 表盘来源：默认表盘、服务器表盘、自定义表盘
 */
public enum EUIFromType {
    DEFAULT(0), SERVER(1), CUSTOM(2);

    private final int value;

    EUIFromType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
