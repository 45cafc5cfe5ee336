/*
 * Sends SDK info and error messages to the Android log under the single fixed tag VPLogger.
 */
package com.evmero.protocol.util;

import android.util.Log;

/**
 * SDK 日志
 */
public final class VPLogger {
    private static final String TAG = "VPLogger";

    private VPLogger() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
