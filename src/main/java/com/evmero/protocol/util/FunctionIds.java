/*
 * Holds package-private arrays of device numbers, one per feature, for local feature checks. The
 * private constructor keeps the class from being instantiated.
 */
package com.evmero.protocol.util;

/**
 * 服务器授权不可用时，各功能本地判断所用的设备号列表（用法见 FeatureSupportChecker.localSupport）
 */
final class FunctionIds {
    private FunctionIds() {
    }

    /** 不支持基本功能的设备 */
    static final int[] BASIC_DEVICE_NUMBERS = {};
    /** 不支持女性功能的设备 */
    static final int[] FEMALE_DEVICE_NUMBERS = {};
    /** 支持心电疾病分析的设备 */
    static final int[] ECG_DEVICE_NUMBERS = {323};
    /** 支持 HRV 的设备 */
    static final int[] HRV_DEVICE_NUMBERS = {323};
    /** 支持血氧的设备 */
    static final int[] SPO2H_DEVICE_NUMBERS = {323};
}
