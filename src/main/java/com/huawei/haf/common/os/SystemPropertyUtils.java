/*
 * Reads an Android system property by calling the hidden SystemProperties.get through reflection,
 * so the code compiles without that class being public.
 */
package com.huawei.haf.common.os;

import com.huawei.cloudmodule.utils.CloudUtils;

import java.lang.reflect.Method;

/**
 * 系统属性读取，通过反射调用android.os.SystemProperties
 */
public final class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    /**
     * 读取系统属性，读取失败或为空时返回默认值
     */
    public static String get(String key, String defaultValue) {
        try {
            // The class and method are looked up on every call. Where the class is missing,
            // Class.forName throws ClassNotFoundException and the default is returned.
            Method m = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            Object value = m.invoke(null, key, defaultValue);
            // A non-string or empty result also yields defaultValue, so a property set to nothing
            // reads as unset.
            return value instanceof String && !((String) value).isEmpty() ? (String) value : defaultValue;
        } catch (ReflectiveOperationException | RuntimeException e) {
            CloudUtils.logInfo("HAF_SystemProperty", new Object[]{"get ", key, " failed: ", e});
            return defaultValue;
        }
    }
}
