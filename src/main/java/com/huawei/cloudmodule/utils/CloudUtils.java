/*
 * Wraps Java reflection for callers that must not fail. getMethod finds a declared method and
 * makes it accessible, and invokeMethod calls it, turning any reflective or runtime failure into a
 * logged null. The int and static helpers chain the two, with 0 or null as the fallback.
 * Separately, it renders a throwable's stack trace as text and logs through HafLog's formatter at
 * info level.
 */
package com.huawei.cloudmodule.utils;

import android.util.Log;

import com.huawei.haf.common.log.HafLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * 反射与日志的公共工具
 */
public final class CloudUtils {
    private CloudUtils() {
    }

    public static String throwableToString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        // printStackTrace also writes causes and suppressed exceptions, so the string holds the
        // full chain.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * 取类中声明的方法（含隐藏方法），并设为可访问
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        // getDeclaredMethod sees only methods declared on clazz itself. A method inherited from a
        // superclass throws NoSuchMethodException.
        Method m = clazz.getDeclaredMethod(name, parameterTypes);
        m.setAccessible(true);
        return m;
    }

    /**
     * 调用方法，失败时返回null
     */
    public static Object invokeMethod(Method method, Object receiver, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            HafLog.warn("CloudUtils", "invokeMethod ", method.getName(), " ex=", e);
            return null;
        }
    }

    /**
     * 调用无参且返回int的方法，失败时返回0
     */
    public static int invokeIntMethod(Object receiver, String name) {
        try {
            Object value = invokeMethod(getMethod(receiver.getClass(), name), receiver);
            // A null result, a non-Integer return and a failed call all give 0, which cannot be
            // told apart from a real 0.
            return value instanceof Integer ? (Integer) value : 0;
        } catch (NoSuchMethodException e) {
            HafLog.warn("CloudUtils", "invokeIntMethod no method ", name);
            return 0;
        }
    }

    /**
     * 调用无参静态方法，失败时返回null
     */
    public static Object invokeStaticMethod(Class<?> clazz, String name) {
        try {
            // A null receiver suits only static methods. For an instance method, invoke throws
            // NullPointerException, which invokeMethod turns into null.
            return invokeMethod(getMethod(clazz, name), null);
        } catch (NoSuchMethodException e) {
            HafLog.warn("CloudUtils", "invokeStaticMethod no method ", name);
            return null;
        }
    }

    /**
     * 信息日志，不受HafLog.enabled控制
     */
    public static void logInfo(String tag, Object[] params) {
        Log.i(tag, HafLog.delegate.format(params));
    }
}
