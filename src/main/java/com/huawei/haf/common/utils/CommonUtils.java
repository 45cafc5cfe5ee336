/*
 * Provides small helpers: fetching the system ActivityManager through the application that
 * BaseApplication holds, and parsing integers leniently with a fallback.
 */
package com.huawei.haf.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.huawei.haf.application.BaseApplication;

/**
 * 通用工具
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * 系统ActivityManager，应用未启动时为null
     */
    public static ActivityManager getActivityManager() {
        Context context = BaseApplication.getContext();
        // BaseApplication.getContext is null until the application's onCreate has run, so early
        // callers get null here.
        return context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 字串转int，为空或格式不对时返回默认值
     */
    public static int getInteger(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Whitespace is trimmed first, so " 42 " gives 42. Input such as "4.2", "abc" or a
            // number beyond int range gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
