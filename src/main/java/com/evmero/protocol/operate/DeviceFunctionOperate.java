/*
 * Decodes the device's function-support report into a map of SUPPORT or UNSUPPORT per flag name
 * plus three protocol-type bytes. It persists all of them when a context is set and then passes
 * the data to an IDeviceFuctionDataListener. Without a context the listener still gets the decoded
 * data; only the saving is skipped.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.shareprence.VpSpSaveUtil;

import java.util.HashMap;
import java.util.Map;

import static com.evmero.protocol.shareprence.VpSpSaveUtil.*;

/**
 * 设备功能（"device_function"），密码验证后设备上报。帧：{命令, 0, 0, 功能位 4 字节（FUNCTIONS[i] 在第 3 + i/8 字节的
 * 第 i%8 位）, 天气协议类型, 音乐协议类型, 原始数据协议版本}。标志位存入本地，功能检查据此判断。
 */
public class DeviceFunctionOperate extends AbstractBleOperate {
    /**
     * Array position is the bit number, so inserting a name shifts every later flag. With 31 names
     * the bits end in byte 6, and a 33rd name would read into the weather byte at index 7.
     */
    static final String[] FUNCTIONS = {SUPPORT_FIND_DEVICE, SUPPORT_FIND_DEVICE_BY_PHONE, SUPPORT_CHECK_WEAR,
            SUPPORT_LOW_POWER, SUPPORT_BP, SUPPORT_DRINK, SUPPORT_LONGSEAT, SUPPORT_CAMERA, SUPPORT_FTG, SUPPORT_SBBR,
            SUPPORT_WEATHER, SUPPORT_READ_TEMPTURE, SUPPORT_NIGHTTURN_SETTING, SUPPORT_HEARTWARING, SUPPORT_WOMEN_SETTING,
            SUPPORT_SCREENLIGHT, SUPPORT_SCREENLIGHT_TIME, SUPPORT_ANGIO_ADJUSTER, SUPPORT_MULTI_ALARM, SUPPORT_TEXT_ALARM,
            SUPPORT_MULT_SPORT_MODEL, SUPPORT_HRV, SUPPORT_RATE, SUPPORT_CHECK_TEMPTURE_BY_APP, SUPPORT_COUNTDOWN,
            SUPPORT_SPORT_MODEL, SUPPORT_SCREEN_STYLE, SUPPORT_BREATH, SUPPORT_SPO2H, SUPPORT_PRECISION_SLEEP,
            PARSE_SPORT_MODEL};

    @Override
    public void processBytesWithListener(byte[] value, IListener listener) {
        VpSpSaveUtil saveUtil = mContext == null ? null : VpSpSaveUtil.getVpSpVariInstance(mContext);
        Map<String, EFunctionStatus> functions = new HashMap<>();
        for (int i = 0; i < FUNCTIONS.length; i++) {
            // The shift binds before the mask, so this is (byte >> bit) & 1; for i = 10 it tests
            // bit 2 of byte 4.
            boolean support = (u(value, 3 + i / 8) >> i % 8 & 1) == 1;
            functions.put(FUNCTIONS[i], support ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            if (saveUtil != null) {
                saveUtil.saveBoolean(FUNCTIONS[i], support);
            }
        }
        FunctionDeviceSupportData data = new FunctionDeviceSupportData(functions, u(value, 7), u(value, 8), u(value, 9));
        if (saveUtil != null) {
            saveUtil.saveInt(WEATHER_TYPE, data.getWeatherType());
            saveUtil.saveInt(MUSIC_TYPE, data.getMusicType());
            saveUtil.saveInt(ORIGIN_PROTOCOL_VERSION, data.getOriginProtocolVersion());
        }
        if (listener instanceof IDeviceFuctionDataListener) {
            ((IDeviceFuctionDataListener) listener).onFunctionSupportDataChange(data);
        }
    }
}
