/*
 * Five-minute records arrive one call each, and the half-hour summary once per day. Progress, day
 * detail and completion come from IOriginProgressListener.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;

/**
 * 原始数据（协议版本1）：逐条5分钟数据，每天读完后给出半小时汇总
 */
public interface IOriginDataListener extends IOriginProgressListener {
    void onOringinFiveMinuteDataChange(OriginData originData);

    void onOringinHalfHourDataChange(OriginHalfHourData originHalfHourData);
}
