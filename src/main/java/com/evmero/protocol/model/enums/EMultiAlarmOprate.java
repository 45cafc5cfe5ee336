/*
 * Results that Alarm2Operate hands to its list listener after a read, set or delete reply.
 */
package com.evmero.protocol.model.enums;

/**
 * 多闹钟/文字闹钟操作的结果
 */
public enum EMultiAlarmOprate {
    READ_SUCCESS, READ_FAIL, SETTING_SUCCESS, SETTING_FAIL, DELETE_SUCCESS, DELETE_FAIL, ALARM_FULL
}
