/*
 * Reads int values from Debug.MemoryInfo methods found by name through reflection, such as the
 * ones MemoryUtils asks for, and reports 0 whenever the lookup cannot produce an Integer.
 */
package com.huawei.haf.common.os;

import android.os.Debug;
import android.text.TextUtils;

import com.huawei.cloudmodule.utils.CloudUtils;
import com.huawei.haf.common.log.HafLog;

import java.lang.reflect.Method;

/**
 * android.os.Debug.MemoryInfo内存信息获取工具类
 */
public final class MemoryInfoUtils {
    private static final String TAG = "HAF_MemoryInfoUtil";

    /**
     * 通过反射抓取MemoryInfo的隐藏函数，获取失败时返回0
     *
     * @param defaultValue 传给隐藏函数的int参数
     */
    public static int getMemoryOtherInfo(Debug.MemoryInfo info, String methodName, int defaultValue) {
        // A null info, empty name, missing method or non-Integer result all yield 0, which cannot
        // be told apart from a real zero.
        if (info == null || TextUtils.isEmpty(methodName)) {
            return 0;
        }

        try {
            Method m = CloudUtils.getMethod(Debug.MemoryInfo.class, methodName, int.class);
            Object value = CloudUtils.invokeMethod(m, info, Integer.valueOf(defaultValue));
            if (value instanceof Integer) {
                return (Integer) value;
            }
        } catch (NoSuchMethodException e) {
            HafLog.debug(TAG, "getMemoryOtherInfo NoSuchMethodException");
        }
        return 0;
    }
}
