/*
 * Static logging front end: each level joins its params into one string through the delegate
 * formatter and writes it with android.util.Log under the given tag. The enabled flag gates error,
 * info and warn, while debug writes regardless of it.
 */
package com.huawei.haf.common.log;

import android.util.Log;

import com.huawei.cloudmodule.utils.CloudUtils;

/**
 * 日志工具
 */
public final class HafLog {
    /**
     * 默认日志工具
     */
    public final static LogFormatter logger = new LogFormatter();

    /**
     * Replacing this changes formatting for every level; it starts as the shared logger.
     */
    public static LogFormatter delegate = logger;

    public static boolean enabled = true;

    public static String stackTraceToString(Throwable e) {
        return CloudUtils.throwableToString(e);
    }

    public static void debug(String tag, Object... params) {
        Log.d(tag, delegate.format(params));
    }

    public static boolean isDebugEnabled() {
        return false;
    }

    public static void error(String tag, Object... params) {
        if (enabled) {
            Log.e(tag, delegate.format(params));
        }
    }

    public static void info(String tag, Object... params) {
        if (enabled) {
            Log.i(tag, delegate.format(params));
        }
    }

    public static void warn(String tag, Object... params) {
        if (enabled) {
            Log.w(tag, delegate.format(params));
        }
    }
}
