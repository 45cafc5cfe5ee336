/*
 * Immutable view of the device's feature support: a map keyed by storage-key strings resolves each
 * feature to a status, lookups fall back to UNKNOW, and three protocol numbers ride alongside.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.shareprence.VpSpSaveUtil;

import java.util.Map;

/**
 * 设备上报的功能支持情况：按功能的存储键（VpSpSaveUtil.SUPPORT_*）给出状态，另有天气、音乐协议类型与原始数据协议版本
 */
public class FunctionDeviceSupportData {
    /**
     * Must not be null, because getStatus calls get on it directly.
     */
    private final Map<String, EFunctionStatus> functions;
    private final int weatherType;
    private final int musicType;
    private final int originProtocolVersion;

    public FunctionDeviceSupportData(Map<String, EFunctionStatus> functions, int weatherType, int musicType, int originProtocolVersion) {
        this.functions = functions;
        this.weatherType = weatherType;
        this.musicType = musicType;
        this.originProtocolVersion = originProtocolVersion;
    }

    /** UNKNOW for a name the device did not report. */
    public EFunctionStatus getStatus(String function) {
        EFunctionStatus status = functions.get(function);
        // A missing key and a key mapped to null both come back as UNKNOW, so callers never
        // receive null.
        return status == null ? EFunctionStatus.UNKNOW : status;
    }

    /**
     * Shortcut for getStatus with the multi-sport key, so it shares the UNKNOW fallback.
     */
    public EFunctionStatus getMultSportModel() { return getStatus(VpSpSaveUtil.SUPPORT_MULT_SPORT_MODEL); }
    public int getWeatherType() { return weatherType; }
    public int getMusicType() { return musicType; }
    public int getOriginProtocolVersion() { return originProtocolVersion; }
}
