/*
 * Writes SDK state into two SharedPreferences files using apply(), which updates memory at once
 * and writes to disk in the background. saveBoolean, saveInt and saveString write to DEVICE, as do
 * the MTU, password, height and measuring-state helpers. App, phone, SDK and device base info, the
 * first-use date and authorisation go to INFO. clearSomeSp removes only the four measuring keys,
 * while clearAll empties DEVICE and leaves INFO alone.
 */
package com.evmero.protocol.shareprence;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.protocol.util.DateUtil;

/**
 * 本地存储（写）。两个文件：DEVICE 存本次登录的手表（密码、MTU、设备号、功能标志位、测量状态），clearAll 清空它；
 * INFO 存应用、手机、SDK 信息、连接的设备、首次使用日期与服务器授权，跨登录保留。
 * 设备回复（如功能回复）用下面的键和 saveBoolean/saveInt/saveString 存，VpSpGetUtil 按同名的键读。
 */
public class VpSpSaveUtil {
    /**
     * VpSpGetUtil reads the same name through a static import; renaming it leaves the stored
     * values behind.
     */
    static final String DEVICE = "vp_sdk_device";
    static final String INFO = "vp_sdk_info";

    // DEVICE：功能标志位（boolean）
    public static final String SUPPORT_FIND_DEVICE = "support_find_device";
    public static final String SUPPORT_FIND_DEVICE_BY_PHONE = "support_find_device_by_phone";
    public static final String SUPPORT_CHECK_WEAR = "support_check_wear";
    public static final String SUPPORT_LOW_POWER = "support_low_power";
    public static final String SUPPORT_BP = "support_bp";
    public static final String SUPPORT_DRINK = "support_drink";
    public static final String SUPPORT_LONGSEAT = "support_longseat";
    public static final String SUPPORT_CAMERA = "support_camera";
    public static final String SUPPORT_FTG = "support_ftg";
    public static final String SUPPORT_SBBR = "support_sbbr";
    public static final String SUPPORT_WEATHER = "support_weather";
    public static final String SUPPORT_READ_TEMPTURE = "support_read_tempture";
    public static final String SUPPORT_NIGHTTURN_SETTING = "support_nightturn_setting";
    public static final String SUPPORT_HEARTWARING = "support_heartwaring";
    public static final String SUPPORT_WOMEN_SETTING = "support_women_setting";
    public static final String SUPPORT_SCREENLIGHT = "support_screenlight";
    public static final String SUPPORT_SCREENLIGHT_TIME = "support_screenlight_time";
    public static final String SUPPORT_ANGIO_ADJUSTER = "support_angio_adjuster";
    public static final String SUPPORT_MULTI_ALARM = "support_multi_alarm";
    public static final String SUPPORT_TEXT_ALARM = "support_text_alarm";
    public static final String SUPPORT_MULT_SPORT_MODEL = "support_mult_sport_model";
    public static final String SUPPORT_HRV = "support_hrv";
    public static final String SUPPORT_RATE = "support_rate";
    public static final String SUPPORT_CHECK_TEMPTURE_BY_APP = "support_check_tempture_by_app";
    public static final String SUPPORT_COUNTDOWN = "support_countdown";
    public static final String SUPPORT_SPORT_MODEL = "support_sport_model";
    public static final String SUPPORT_SCREEN_STYLE = "support_screen_style";
    public static final String SUPPORT_BREATH = "support_breath";
    public static final String SUPPORT_SPO2H = "support_spo2h";
    /**
     * These strings are the stored keys, so changing one loses any value saved under the old
     * string.
     */
    public static final String SUPPORT_PRECISION_SLEEP = "support_precision_sleep";
    /** 计步用运动模式协议 */
    public static final String PARSE_SPORT_MODEL = "parse_sport_model";
    // DEVICE：int
    public static final String WEATHER_TYPE = "weather_type";
    public static final String MUSIC_TYPE = "music_type";
    /**
     * VpSpGetUtil reads 1 when this key is absent.
     */
    public static final String ORIGIN_PROTOCOL_VERSION = "origin_protocol_version";
    /**
     * Written by saveMTUValue.
     */
    static final String MTU = "mtu";
    /**
     * Written by savePersonInfo.
     */
    static final String HEIGHT = "person_height";
    // DEVICE：String
    public static final String DEVICE_NUMBER = "device_number";
    /**
     * Written by saveDevicePwd.
     */
    static final String PWD = "device_pwd";
    // DEVICE：测量状态，clearSomeSp 清除
    static final String[] DETECTING = {"detect_heart", "detect_spo2h", "detect_bp", "detect_ftg"};
    // INFO
    static final String UPDATE_INFO = "update_info_";
    static final String SDK_UPDATE_INFO = "sdk_update_info";
    static final String USE_DATE = "use_date";
    static final String CPU_TYPE = "cpu_type";

    private final Context context;

    VpSpSaveUtil(Context context) {
        // The application context outlives any Activity passed in.
        this.context = context.getApplicationContext();
    }

    public static VpSpSaveUtil getVpSpVariInstance(Context context) {
        return new VpSpSaveUtil(context);
    }

    private SharedPreferences.Editor edit(String file) {
        // Every call returns a fresh editor, so changes take effect only when apply() is called on
        // it.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }

    public void saveBoolean(String key, boolean value) {
        // The file is always DEVICE, so clearAll also removes anything saved here.
        edit(DEVICE).putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        edit(DEVICE).putInt(key, value).apply();
    }

    public void saveString(String key, String value) {
        edit(DEVICE).putString(key, value).apply();
    }

    public void saveAppInfo(String packageName, String appName, String appVersion) {
        // These literal keys have no getter in VpSpGetUtil.
        edit(INFO).putString("app_package", packageName).putString("app_name", appName).putString("app_version", appVersion).apply();
    }

    public void savePhoneInfo(String model, String release, String sdkInt) {
        edit(INFO).putString("phone_model", model).putString("phone_version", release).putString("phone_sdk", sdkInt).apply();
    }

    public void saveSdkVersionInfo(String version) {
        edit(INFO).putString("sdk_version", version).apply();
    }

    /** 上传给服务器的信息 */
    public void saveSdkUpateInfo(String info) {
        edit(INFO).putString(SDK_UPDATE_INFO, info).apply();
    }

    /** 服务器对该设备号的授权信息，由 DeviceInfoUpdater 取得 */
    public void saveUpdateInfo(String deviceNumber, String info) {
        // Builds the same key that VpSpGetUtil.getUpdateInfo reads.
        edit(INFO).putString(UPDATE_INFO + deviceNumber, info).apply();
    }

    /** 记下今天为首次使用日期 */
    public void saveUseDateInfo() {
        // Overwrites any date already stored.
        edit(INFO).putString(USE_DATE, DateUtil.getCurrentDate()).apply();
    }

    public void saveDeviceBaseInfo(String mac, String name, boolean isOadModel, int cpuType) {
        // cpuType is stored as an int and mapped back by VpSpGetUtil.getCpuType.
        edit(INFO).putString("device_mac", mac).putString("device_name", name).putBoolean("device_oad", isOadModel)
                .putInt(CPU_TYPE, cpuType).apply();
    }

    public void saveMTUValue(int mtu) {
        // saveInt puts it in DEVICE, so it falls back to 20 after clearAll.
        saveInt(MTU, mtu);
    }

    public void saveDevicePwd(String pwd) {
        saveString(PWD, pwd);
    }

    public void savePersonInfo(int height) {
        saveInt(HEIGHT, height);
    }

    public void saveDetectHeart(boolean detecting) {
        saveBoolean(DETECTING[0], detecting);
    }

    public void saveDetectSpo2h(boolean detecting) {
        saveBoolean(DETECTING[1], detecting);
    }

    public void saveDetectBp(boolean detecting) {
        saveBoolean(DETECTING[2], detecting);
    }

    public void saveDetectFtg(boolean detecting) {
        saveBoolean(DETECTING[3], detecting);
    }

    /** 新的连接或登录开始时，之前的测量都已结束 */
    public void clearSomeSp() {
        // One editor collects all four removals, so they apply together.
        SharedPreferences.Editor editor = edit(DEVICE);
        for (String key : DETECTING) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** 清空本次登录的手表信息 */
    public void clearAll() {
        // Removes every key in DEVICE, including the device number and every capability flag.
        edit(DEVICE).clear().apply();
    }
}
