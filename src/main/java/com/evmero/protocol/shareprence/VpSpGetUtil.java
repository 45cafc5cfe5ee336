/*
 * Reads the values that VpSpSaveUtil stores in its two SharedPreferences files, using the same key
 * constants imported statically. Each getter opens the file again and returns a fixed default when
 * the key is absent. Defaults are false for capability flags, 1 for origin protocol version, 20
 * for MTU, NORIC for the CPU type, "" for strings and 0 for weather and music types.
 */
package com.evmero.protocol.shareprence;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.protocol.model.enums.ECpuType;

import java.util.Map;
import java.util.TreeMap;

import static com.evmero.protocol.shareprence.VpSpSaveUtil.*;

/**
 * 本地存储（读），读 VpSpSaveUtil 写下的值；功能标志位未上报时为 false
 */
public class VpSpGetUtil {
    private final Context context;

    VpSpGetUtil(Context context) {
        // Keeping the application context means the instance never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static VpSpGetUtil getVpSpVariInstance(Context context) {
        // A new instance on every call; it caches nothing, so any instance sees the current stored
        // values.
        return new VpSpGetUtil(context);
    }

    private SharedPreferences sp(String file) {
        // Uses the same file names and mode as VpSpSaveUtil's editor, so both work on the same
        // data.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private boolean flag(String key) {
        // Flags live in DEVICE, so after clearAll every flag reads false.
        return sp(DEVICE).getBoolean(key, false);
    }

    /** 原始数据协议版本，设备未上报时为 1 */
    public int getOriginProtocolVersion() {
        return sp(DEVICE).getInt(ORIGIN_PROTOCOL_VERSION, 1);
    }

    /** 该设备号的服务器授权信息，没有时为 "" */
    public String getUpdateInfo(String deviceNumber) {
        // The key is the prefix plus the device number; for example, number "A1" reads
        // "update_info_A1".
        return sp(INFO).getString(UPDATE_INFO + deviceNumber, "");
    }

    public String getUseDateInfo() {
        // "" until saveUseDateInfo has run.
        return sp(INFO).getString(USE_DATE, "");
    }

    public ECpuType getCpuType() {
        // A missing value and any value that matches no ECpuType both give NORIC.
        int value = sp(INFO).getInt(CPU_TYPE, ECpuType.NORIC.getValue());
        for (ECpuType type : ECpuType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return ECpuType.NORIC;
    }

    /** 实际可用的数据长度，未协商时为 20（默认 MTU 23 - 3） */
    public int getMtuValue() {
        return sp(DEVICE).getInt(MTU, 20);
    }

    public String getDeviceNumber() {
        // "" until a device number has been saved in DEVICE.
        return sp(DEVICE).getString(DEVICE_NUMBER, "");
    }

    public int getWeatherType() {
        // 0 when the watch has not reported a type.
        return sp(DEVICE).getInt(WEATHER_TYPE, 0);
    }

    public int getMusicType() {
        return sp(DEVICE).getInt(MUSIC_TYPE, 0);
    }

    public boolean isSupportPrecisionsleep() {
        return flag(SUPPORT_PRECISION_SLEEP);
    }

    public boolean isParseSportModel() {
        // Read from DEVICE like the support flags, so it also resets on clearAll.
        return flag(PARSE_SPORT_MODEL);
    }

    public boolean isSupportFindDevice() {
        return flag(SUPPORT_FIND_DEVICE);
    }

    public boolean isSupportFindDeviceByPhone() {
        return flag(SUPPORT_FIND_DEVICE_BY_PHONE);
    }

    public boolean isSupportCheckWear() {
        return flag(SUPPORT_CHECK_WEAR);
    }

    public boolean isSupportLowPower() {
        return flag(SUPPORT_LOW_POWER);
    }

    public boolean isSupportBp() {
        return flag(SUPPORT_BP);
    }

    public boolean isSupportDrink() {
        return flag(SUPPORT_DRINK);
    }

    public boolean isSupportLongseat() {
        return flag(SUPPORT_LONGSEAT);
    }

    public boolean isSupportCamera() {
        return flag(SUPPORT_CAMERA);
    }

    public boolean isSupportFtg() {
        return flag(SUPPORT_FTG);
    }

    public boolean isSupportSBBR() {
        return flag(SUPPORT_SBBR);
    }

    public boolean isSupportWeather() {
        return flag(SUPPORT_WEATHER);
    }

    public boolean isSupportReadTempture() {
        return flag(SUPPORT_READ_TEMPTURE);
    }

    public boolean isSupportNightturnSetting() {
        return flag(SUPPORT_NIGHTTURN_SETTING);
    }

    public boolean isSupportHeartwaring() {
        return flag(SUPPORT_HEARTWARING);
    }

    public boolean isSupportWomenSetting() {
        return flag(SUPPORT_WOMEN_SETTING);
    }

    public boolean isSupportScreenlight() {
        return flag(SUPPORT_SCREENLIGHT);
    }

    public boolean isSupportScreenlightTime() {
        return flag(SUPPORT_SCREENLIGHT_TIME);
    }

    public boolean isSupportAngioAdjuster() {
        return flag(SUPPORT_ANGIO_ADJUSTER);
    }

    public boolean isSupportMultiAlarm() {
        return flag(SUPPORT_MULTI_ALARM);
    }

    public boolean isSupportTextAlarm() {
        return flag(SUPPORT_TEXT_ALARM);
    }

    public boolean isSupportMultSportModel() {
        return flag(SUPPORT_MULT_SPORT_MODEL);
    }

    public boolean isSupportHRV() {
        return flag(SUPPORT_HRV);
    }

    public boolean isSupportRate() {
        return flag(SUPPORT_RATE);
    }

    public boolean isSupportCheckTemptureByApp() {
        return flag(SUPPORT_CHECK_TEMPTURE_BY_APP);
    }

    public boolean isSupportCountdown() {
        return flag(SUPPORT_COUNTDOWN);
    }

    public boolean isSupportSportModel() {
        return flag(SUPPORT_SPORT_MODEL);
    }

    public boolean isSupportScreenStyle() {
        return flag(SUPPORT_SCREEN_STYLE);
    }

    public boolean isSupportBreath() {
        return flag(SUPPORT_BREATH);
    }

    public boolean isSupportSpo2h() {
        return flag(SUPPORT_SPO2H);
    }

    /** 调试用：列出两个存储文件中的所有值 */
    public String traversalShareperence() throws IllegalAccessException {
        StringBuilder sb = new StringBuilder();
        for (String file : new String[]{DEVICE, INFO}) {
            // TreeMap sorts each file's keys so the output order is stable, with DEVICE entries
            // before INFO ones.
            for (Map.Entry<String, ?> e : new TreeMap<>(sp(file).getAll()).entrySet()) {
                sb.append(file).append(": ").append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        return sb.toString();
    }
}
