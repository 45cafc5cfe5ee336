/*
 * Plain states with no numeric code attached, so nothing here maps them to or from device bytes.
 */
package com.evmero.protocol.model.enums;

/**
 * 设备功能的状态：支持、不支持，支持且已打开、支持且已关闭，未知表示设备未上报
 */
public enum EFunctionStatus {
    UNKNOW, SUPPORT, UNSUPPORT, SUPPORT_OPEN, SUPPORT_CLOSE
}
