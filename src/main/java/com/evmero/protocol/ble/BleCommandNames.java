/*
 * Maps the first byte of a BLE frame to a readable operate name, and records whether the reply to
 * that operate comes as one frame or as streamed data. A static block fills two lookup tables
 * once, at class load: command byte to name, and name to single-frame flag. getCommandName and
 * getOperateName both resolve a frame through nameOf. isSingleOperate takes the name they return,
 * so callers look up the name first and then the flag.
 */
package com.evmero.protocol.ble;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 命令字与操作名对照。每帧第0字节是命令字，出站命令与设备回复用同一命令字。
 * The constant named after an operate is the command byte its frames carry.
 */
public final class BleCommandNames {
    /**
     * The (byte) cast is needed because 0xA0 is an int literal above 127. It stores -96, which is
     * exactly what value[0] holds for a frame that starts with 0xA0, so the lookups match.
     */
    public static final byte PWD_COMFIRM_OPRATE = (byte) 0xA0;
    public static final byte PWD_MODIFY_OPRATE = (byte) 0xA1;
    public static final byte DEVICE_MSG_OPRATE = (byte) 0xA2;
    public static final byte DEVICE_FUNCTION = (byte) 0xA3;
    public static final byte CUSTOM_SETTING_OPRATE = (byte) 0xA4;
    public static final byte ALARM_OPRATE = (byte) 0xA5;
    public static final byte HEART_READ_OPRATE = (byte) 0xA6;
    public static final byte CHANGE_WATCH_LANGUAGE_OPRATE = (byte) 0xA7;
    public static final byte BP_OPRATE = (byte) 0xA8;
    public static final byte BP_MODEL_SETTING_OPRATE = (byte) 0xA9;
    public static final byte TAKE_PHOTO_OPRATE = (byte) 0xAA;
    public static final byte READ_CURRENT_SPORT_OPRATE = (byte) 0xAB;
    public static final byte READ_CURRENT_SPORT_SPORTMODEL_OPRATE = (byte) 0xAC;
    public static final byte PERSON_INFO_OPRATE = (byte) 0xAD;
    public static final byte LONG_SEAT_OPRATE = (byte) 0xAE;
    public static final byte READ_BATTERY_OPRATE = (byte) 0xAF;
    public static final byte NIGHT_TURN_OPEATE = (byte) 0xB0;
    public static final byte FIND_WATCH_BY_PHON_OPRATE = (byte) 0xB1;
    public static final byte HEART_WARING_OPRATE = (byte) 0xB2;
    public static final byte BREATH_READ_OPRATE = (byte) 0xB3;
    public static final byte SPO2H_READ_OPRATE = (byte) 0xB4;
    public static final byte FATIGUE_READ_OPRATE = (byte) 0xB5;
    public static final byte DRINK_OPRATE = (byte) 0xB6;
    public static final byte WOMEN_MENSE_SETTING_OPRATE = (byte) 0xB8;
    public static final byte COUNT_DOWN_OPRATE = (byte) 0xB9;
    public static final byte SCREEN_STYLE_OPRATE = (byte) 0xBA;
    public static final byte SCREEN_LIGTH_TIME_OPRATE = (byte) 0xBB;
    public static final byte SCREEN_LIGTH_OPRATE = (byte) 0xBC;
    public static final byte SPORT_MODEL_OPENCLOSE_OPRATE = (byte) 0xBD;
    public static final byte SPORT_MODEL_CRC_OPRATE = (byte) 0xBE;
    public static final byte ALL_SETTING_OPRATE = (byte) 0xBF;
    public static final byte SPO2H_BREATH_BREAK_REMIND_OPRATE = (byte) 0xC0;
    public static final byte HEAD_GSENSOR = (byte) 0xC1;
    public static final byte BATTERY_LOWPOWER_OPRATE = (byte) 0xC2;
    public static final byte FUNCTION_BP_OPRATE = (byte) 0xC3;
    public static final byte CUSTOM_PROTOCOL_SETTING_OPRATE = (byte) 0xC4;
    public static final byte CHECK_WEAR_OPRATE = (byte) 0xC5;
    /**
     * Declared out of sequence: 0xB7 fills the gap between DRINK_OPRATE (0xB6) and
     * WOMEN_MENSE_SETTING_OPRATE (0xB8), so every byte from 0xA0 to 0xDD has exactly one constant.
     */
    public static final byte SOS_OPRATE = (byte) 0xB7;
    public static final byte SYNC_TIME_OPRATE = (byte) 0xC6;
    public static final byte FUNCTION_BIG_DATA_TARN = (byte) 0xC7;
    public static final byte FIND_PHONE_BY_WATCH_OPERATE = (byte) 0xC8;
    public static final byte GPS_LAT_LON_OPRATE = (byte) 0xC9;
    public static final byte TEMPTURE_DETECT_OPRATE = (byte) 0xCA;
    public static final byte MUSIC_OPRATE = (byte) 0xCB;
    public static final byte WEATHER_OPRATEWEATHER_OPRATE = (byte) 0xCC;
    public static final byte SEND_CONTENT_TO_WATCH_OPRATE = (byte) 0xCD;
    public static final byte AUTO_CALLBACK_OPRATE = (byte) 0xCE;
    public static final byte PNONE_MESSAGE = (byte) 0xCF;
    public static final byte KNOCK_NOTIFY_OPRATE = (byte) 0xD0;
    /**
     * The constants from 0xD1 to 0xDD are the ones registered below with single set to false.
     */
    public static final byte READ_BATTERY_SLEEP = (byte) 0xD1;
    public static final byte ORIGAL_DF_OPRATE = (byte) 0xD2;
    public static final byte TEMPTURE_ORIGAL_OPRATE = (byte) 0xD3;
    public static final byte READ_BATTERY_ORIGINAL = (byte) 0xD4;
    public static final byte MULTI_ALARM_OPRATE = (byte) 0xD5;
    public static final byte SPORT_MODEL_ORIGIN_OPRATE = (byte) 0xD6;
    public static final byte READ_BATTERY_SPO2H_ORIGINAL = (byte) 0xD7;
    public static final byte ECG_DATA_APP_DETECT_OPRATE = (byte) 0xD8;
    public static final byte ECG_DATA_USE_ID_OPRATE = (byte) 0xD9;
    public static final byte ECG_DATA_GET_ID_OPRATE = (byte) 0xDA;
    public static final byte CUSTOM_PROTOCOL_DATA_OPRATE = (byte) 0xDB;
    public static final byte HRV_ORIGAN_OPRATE = (byte) 0xDC;
    public static final byte RR_INTERVAL_OPRATE = (byte) 0xDD;

    /**
     * Keyed by boxed Byte, so 0xA6 is stored as Byte -90. value[0] boxes to an equal Byte, so the
     * get succeeds.
     */
    private static final Map<Byte, String> NAMES = new HashMap<>();
    /**
     * Keyed by the name string, not the byte, so isSingleOperate works from the result of
     * getOperateName rather than from the frame itself.
     */
    private static final Map<String, Boolean> SINGLE = new HashMap<>();

    static {
        // These calls must come after the NAMES and SINGLE declarations, because static
        // initializers run in textual order; placed above them, put would hit null maps. From here
        // through 0xD0 the flag is true, and the reply is treated as one frame.
        put(PWD_COMFIRM_OPRATE, "pwd_comfirm_oprate", true);
        put(PWD_MODIFY_OPRATE, "pwd_modify_oprate", true);
        put(DEVICE_MSG_OPRATE, "device_msg_oprate", true);
        put(DEVICE_FUNCTION, "device_function", true);
        put(CUSTOM_SETTING_OPRATE, "custom_setting_oprate", true);
        put(ALARM_OPRATE, "alarm_oprate", true);
        put(HEART_READ_OPRATE, "heart_read_oprate", true);
        put(CHANGE_WATCH_LANGUAGE_OPRATE, "change_watch_language_oprate", true);
        put(BP_OPRATE, "bp_oprate", true);
        put(BP_MODEL_SETTING_OPRATE, "bp_model_setting_oprate", true);
        put(TAKE_PHOTO_OPRATE, "take_photo_oprate", true);
        put(READ_CURRENT_SPORT_OPRATE, "read_current_sport_oprate", true);
        put(READ_CURRENT_SPORT_SPORTMODEL_OPRATE, "read_current_sport_sportmodel_oprate", true);
        put(PERSON_INFO_OPRATE, "person_info_oprate", true);
        put(LONG_SEAT_OPRATE, "long_seat_oprate", true);
        put(READ_BATTERY_OPRATE, "read_battery_oprate", true);
        put(NIGHT_TURN_OPEATE, "night_turn_opeate", true);
        put(FIND_WATCH_BY_PHON_OPRATE, "find_watch_by_phon_oprate", true);
        put(HEART_WARING_OPRATE, "heart_waring_oprate", true);
        put(BREATH_READ_OPRATE, "breath_read_oprate", true);
        put(SPO2H_READ_OPRATE, "spo2h_read_oprate", true);
        put(FATIGUE_READ_OPRATE, "fatigue_read_oprate", true);
        put(DRINK_OPRATE, "drink_oprate", true);
        put(WOMEN_MENSE_SETTING_OPRATE, "women_mense_setting_oprate", true);
        put(COUNT_DOWN_OPRATE, "count_down_oprate", true);
        put(SCREEN_STYLE_OPRATE, "screen_style_oprate", true);
        put(SCREEN_LIGTH_TIME_OPRATE, "screen_ligth_time_oprate", true);
        put(SCREEN_LIGTH_OPRATE, "screen_ligth_oprate", true);
        put(SPORT_MODEL_OPENCLOSE_OPRATE, "sport_model_openclose_oprate", true);
        put(SPORT_MODEL_CRC_OPRATE, "sport_model_crc_oprate", true);
        put(ALL_SETTING_OPRATE, "all_setting_oprate", true);
        put(SPO2H_BREATH_BREAK_REMIND_OPRATE, "spo2h_breath_break_remind_oprate", true);
        put(HEAD_GSENSOR, "head_gsensor", true);
        put(BATTERY_LOWPOWER_OPRATE, "battery_lowpower_oprate", true);
        put(FUNCTION_BP_OPRATE, "function_bp_oprate", true);
        put(CUSTOM_PROTOCOL_SETTING_OPRATE, "custom_protocol_setting_oprate", true);
        put(CHECK_WEAR_OPRATE, "check_wear_oprate", true);
        put(SOS_OPRATE, "sos_oprate", true);
        put(SYNC_TIME_OPRATE, "sync_time_oprate", true);
        put(FUNCTION_BIG_DATA_TARN, "function_big_data_tarn", true);
        put(FIND_PHONE_BY_WATCH_OPERATE, "find_phone_by_watch_operate", true);
        put(GPS_LAT_LON_OPRATE, "gps_lat_lon_oprate", true);
        put(TEMPTURE_DETECT_OPRATE, "tempture_detect_oprate", true);
        put(MUSIC_OPRATE, "music_oprate", true);
        put(WEATHER_OPRATEWEATHER_OPRATE, "weather_oprateweather_oprate", true);
        put(SEND_CONTENT_TO_WATCH_OPRATE, "send_content_to_watch_oprate", true);
        put(AUTO_CALLBACK_OPRATE, "auto_callback_oprate", true);
        put(PNONE_MESSAGE, "pnone_message", true);
        put(KNOCK_NOTIFY_OPRATE, "knock_notify_oprate", true);
        // From 0xD1 on the flag is false, so isSingleOperate reports these names as streamed data
        // rather than single replies.
        put(READ_BATTERY_SLEEP, "read_battery_sleep", false);
        put(ORIGAL_DF_OPRATE, "origal_df_oprate", false);
        put(TEMPTURE_ORIGAL_OPRATE, "tempture_origal_oprate", false);
        put(READ_BATTERY_ORIGINAL, "read_battery_original", false);
        put(MULTI_ALARM_OPRATE, "multi_alarm_oprate", false);
        put(SPORT_MODEL_ORIGIN_OPRATE, "sport_model_origin_oprate", false);
        put(READ_BATTERY_SPO2H_ORIGINAL, "read_battery_spo2h_original", false);
        put(ECG_DATA_APP_DETECT_OPRATE, "ecg_data_app_detect_oprate", false);
        put(ECG_DATA_USE_ID_OPRATE, "ecg_data_use_id_oprate", false);
        put(ECG_DATA_GET_ID_OPRATE, "ecg_data_get_id_oprate", false);
        put(CUSTOM_PROTOCOL_DATA_OPRATE, "custom_protocol_data_oprate", false);
        put(HRV_ORIGAN_OPRATE, "hrv_origan_oprate", false);
        put(RR_INTERVAL_OPRATE, "rr_interval_oprate", false);
    }

    /**
     * No instances: every member is static.
     */
    private BleCommandNames() {
    }

    /**
     * Writes both tables. A repeated byte or name would overwrite the earlier entry, but every
     * byte and name in the static block is distinct, so all 62 entries remain.
     */
    private static void put(byte command, String name, boolean single) {
        NAMES.put(command, name);
        SINGLE.put(name, single);
    }

    /**
     * 出站帧的命令名，用于日志；未知命令为"unknown"
     */
    public static String getCommandName(UUID key, byte[] value) {
        // The name depends only on the first byte of value, so for the same frame this returns
        // exactly what getOperateName returns.
        return nameOf(value);
    }

    /**
     * 通知帧对应的操作名；未知命令为"unknown"
     */
    public static String getOperateName(UUID key, byte[] value) {
        // Same lookup as getCommandName. For example, a frame starting with 0xD5 gives
        // "multi_alarm_oprate", and one starting with 0x00 gives "unknown".
        return nameOf(value);
    }

    /**
     * 单帧回复的操作（由工厂创建operate再分发），流式数据返回false
     */
    public static boolean isSingleOperate(String name) {
        // Boolean.TRUE.equals turns a missing entry into false, so "unknown", null and any
        // unregistered name all give false. For example, "heart_read_oprate" (0xA6) gives true and
        // "rr_interval_oprate" (0xDD) gives false.
        return Boolean.TRUE.equals(SINGLE.get(name));
    }

    private static String nameOf(byte[] value) {
        // A null or empty frame has no command byte, so it maps to "unknown" without reading
        // value[0].
        if (value == null || value.length == 0) {
            return "unknown";
        }
        // Only byte 0 is read; the rest of the frame, however long, does not change the name.
        String name = NAMES.get(value[0]);
        // Bytes outside 0xA0 to 0xDD, such as 0x00 or 0xFF, have no entry and also give "unknown".
        return name == null ? "unknown" : name;
    }
}
