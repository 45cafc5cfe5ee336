/*
 * Combined listener for a two-phase read. Sleep records arrive per day, and onReadSleepComplete
 * closes that phase. Five-minute and half-hour origin records follow, and onReadOriginComplete
 * ends the read. A single progress value spans both phases.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import com.evmero.protocol.model.datas.SleepData;

/**
 * 先读睡眠再读原始数据：睡眠占进度的前0.1，原始数据占其余
 */
public interface IAllHealthDataListener extends IListener {
    void onSleepDataChange(String day, SleepData sleepData);

    void onProgress(float progress);

    void onReadSleepComplete();

    void onOringinFiveMinuteDataChange(OriginData originData);

    void onOringinHalfHourDataChange(OriginHalfHourData originHalfHourData);

    void onReadOriginComplete();
}
