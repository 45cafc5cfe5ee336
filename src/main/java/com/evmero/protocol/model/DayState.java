/*
 * Relative day selector whose ordinals run from 0 for today to 2 for two days back.
 */
package com.evmero.protocol.model;

/**
 * 读取哪一天的数据：今天、昨天、前天
 */
public enum DayState {
    TODAY, YESTERDAY, BEFORE_YESTERDAY
}
