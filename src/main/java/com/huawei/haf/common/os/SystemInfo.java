/*
 * Detects at class load whether the device runs EMUI or HarmonyOS, caches the API level and
 * version strings in static finals, then logs a summary. Detection reads system properties and
 * calls vendor BuildEx classes by reflection; Honor-made devices and devices without the BuildEx
 * class get 0, false or empty values. Static fields initialize in declaration order and each later
 * one reads earlier ones, so reordering them would make later checks see defaults such as null, 0
 * or false.
 */
package com.huawei.haf.common.os;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.cloudmodule.utils.CloudUtils;
import com.huawei.haf.common.log.HafLog;
import com.huawei.haf.common.utils.CommonUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 系统信息：EMUI、HarmonyOS版本等。
 */
public class SystemInfo {
    private static final String TAG = "HAF_SystemInfo";

    /**
     * Null when the EMUI BuildEx class is absent; hasBuildEx and every field after it depend on
     * this being set first.
     */
    public final static Class buildExClass = getEmuiBuildEx();

    /**
     * EMUI 系统提供的扩展类
     */
    private static Class getEmuiBuildEx() {
        Class clz = null;
        try {
            clz = Class.forName("com.huawei.android.os.BuildEx");
        } catch (ClassNotFoundException e) {
            HafLog.error(TAG, "getEmuiBuildEx ex=", HafLog.stackTraceToString(e));
        }
        return clz;
    }

    public static boolean hasBuildEx() {
        return buildExClass != null;
    }

    /**
     * EMUI API级别，Honor设备或没有BuildEx类时为0
     */
    public final static int emuiApiLevel = isHonor() || !hasBuildEx() ?
            0 : CommonUtils.getInteger(SystemPropertyUtils.get("ro.build.hw_emui_api_level", ""), 0);

    /**
     * 是否是HarmonyOS系统，通过com.huawei.system.BuildEx.getOsBrand判断
     */
    private static boolean isHarmonySystemImpl() {
        // Honor devices and EMUI API levels below 25 are reported as not Harmony without any
        // reflection; emuiApiLevel is 0 when BuildEx is missing, so those devices also stop here.
        if (isHonor()) {
            HafLog.warn(TAG, "isHarmonySystemImpl in new honor phone");
            return false;
        }

        if (emuiApiLevel < 25) {
            HafLog.warn(TAG, "isHarmonySystemImpl version code is not more than 25");
            return false;
        }

        // Stays empty if the class or method is missing or getOsBrand returns a non-String, which
        // makes the result false.
        String harmony = "";
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = CloudUtils.invokeStaticMethod(buildExClass, "getOsBrand");
            if (osBrand instanceof String) {
                harmony = (String) osBrand;
            }
        } catch (ClassNotFoundException e) {
            HafLog.error(TAG, "isHarmonySystemImpl ex=", HafLog.stackTraceToString(e));
        } catch (Exception e) {
            HafLog.error(TAG, "isHarmonySystemImpl ex=", HafLog.stackTraceToString(e));
        }
        return "harmony".equals(harmony);
    }

    /**
     * 是否是HarmonyOS系统
     */
    public static final boolean harmony = isHarmonySystemImpl();

    /**
     * 制造商是否是HONOR.
     */
    public static boolean isHonor(){
        return "HONOR".equals(Build.MANUFACTURER);
    }

    /**
     * 是否是EMUI系统
     */
    private static boolean isEmuiSystemImpl() {
        // Harmony devices are never counted as EMUI even if their property mentions EmotionUI, so
        // this has to run after harmony is set.
        if (isHonor() || !hasBuildEx() || harmony) {
            return false;
        }
        String emuiVer = SystemPropertyUtils.get("ro.build.version.emui", "");
        return !TextUtils.isEmpty(emuiVer) && emuiVer.contains("EmotionUI");
    }

    public static final boolean emui = isEmuiSystemImpl();

    /**
     * EMUI版本信息
     */
    private static String getEmuiVersionImpl() {
        // Depends only on BuildEx being present, so unlike emui it can be non-empty on Harmony or
        // Honor devices.
        return hasBuildEx() ? getEmuiVer() : "";
    }

    private static String getEmuiVer() {
        String emuiVer = SystemPropertyUtils.get("ro.build.version.emui", "");
        if (!TextUtils.isEmpty(emuiVer)) {
            try {
                // The group captures the digits and dots after EmotionUI plus a space or
                // underscore: EmotionUI_10.1.0 yields 10.1.0, and a value without that pattern
                // yields empty.
                Pattern pattern = Pattern.compile("EmotionUI[ _]([0-9][0-9.]*)");
                Matcher matcher = pattern.matcher(emuiVer);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            } catch (PatternSyntaxException e) {
                HafLog.error(TAG, "getEmuiVersionImpl ex=", HafLog.stackTraceToString(e));
            }

        }
        return "";
    }

    public static final String emuiVersion = getEmuiVersionImpl();

    private static String getHarmonyVersion() {
        // Empty unless harmony was detected, so this must be declared after harmony.
        return !harmony ? "" : SystemPropertyUtils.get("hw_sc.build.platform.version", "");
    }

    public static final String harmonyVersion = getHarmonyVersion();

    static {
        // Runs after every static field above, so the logged flags and versions are final; EMUI
        // details appear only when emui is true and Harmony details only when harmony is true.
        StringBuilder shower = new StringBuilder(0x80);
        shower.append("initSystemInfo:").append("isEmui=").append(emui);
        if (emui) {
            shower.append(", sysVerCode=").append(emuiApiLevel).append(", sysVer=").append(emuiVersion);
        }
        if (harmony) {
            shower.append(", sysVerName=").append("harmony").append(", sysVer=").append(harmonyVersion);
        }
        shower.append(", manufacturer=").append(Build.MANUFACTURER);
        shower.append(", brand=").append(Build.BRAND);
        shower.append(", locale=").append(Locale.getDefault().toString());
        shower.append(", sdkVer=").append(Build.VERSION.SDK_INT);
        CloudUtils.logInfo(TAG, new Object[]{shower.toString()});

        // 读取折叠屏相关属性，结果未被使用
        if (!SystemPropertyUtils.get("ro.config.hw_fold_disp", "").isEmpty()
                || !SystemPropertyUtils.get("persist.sys.fold.disp.size", "").isEmpty()){

        }

    }


}
