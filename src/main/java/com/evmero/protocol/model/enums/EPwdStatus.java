/*
 * Plain result states for password check and change, carrying no numeric code.
 */
package com.evmero.protocol.model.enums;

/**
 * 密码验证与修改的结果
 */
public enum EPwdStatus {
    CHECK_SUCCESS, CHECK_AND_TIME_SUCCESS, CHECK_FAIL, SETTING_SUCCESS, SETTING_FAIL, UNKNOW
}
