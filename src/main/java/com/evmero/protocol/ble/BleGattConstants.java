/*
 * Holds the UUIDs of two GATT services. The main service has write and notify characteristics; the
 * UI service has write, write-without-response and notify characteristics. Each is parsed once, at
 * class load.
 */
package com.evmero.protocol.ble;

import java.util.UUID;

/**
 * 手表GATT服务与特征值。主通道收发命令，UI通道传表盘数据。
 * The operates use the camel-case names, the manager the upper-case ones: both name the same UUIDs.
 */
public final class BleGattConstants {
    public static final UUID SERVICE_UUID = UUID.fromString("6d790001-7a65-6e76-6f6c-69786d796e65");
    public static final UUID WRITE_UUID = UUID.fromString("6d790002-7a65-6e76-6f6c-69786d796e65");
    public static final UUID NOTIFY_UUID = UUID.fromString("6d790003-7a65-6e76-6f6c-69786d796e65");
    public static final UUID UI_SERVICE_UUID = UUID.fromString("6d790101-7a65-6e76-6f6c-69786d796e65");
    public static final UUID UI_WRITE_UUID = UUID.fromString("6d790102-7a65-6e76-6f6c-69786d796e65");
    public static final UUID UI_WRITE_NO_RSP_UUID = UUID.fromString("6d790103-7a65-6e76-6f6c-69786d796e65");
    public static final UUID UI_NOTIFY_UUID = UUID.fromString("6d790104-7a65-6e76-6f6c-69786d796e65");

    /**
     * The camel-case fields point to the very same UUID objects as the upper-case ones, so even ==
     * holds between the two spellings.
     */
    public static final UUID serviceUuid = SERVICE_UUID;
    public static final UUID writeUuid = WRITE_UUID;
    /** 出站命令名按写特征查表 */
    public static final UUID commandKey = WRITE_UUID;
    public static final UUID uiServiceUuid = UI_SERVICE_UUID;
    public static final UUID uiWriteUuid = UI_WRITE_UUID;
    public static final UUID uiWriteNoRspUuid = UI_WRITE_NO_RSP_UUID;

    /**
     * No instances; this class holds constants only.
     */
    private BleGattConstants() {
    }
}
