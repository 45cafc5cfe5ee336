/*
 * Each record arrives as plain ints: the time as hour and minute, then heart rate, systolic,
 * diastolic and spo2h.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 自动检测的原始数据（S22）：每条记录一次，读完后 onReadComplete
 */
public interface IAutoDetectOriginDataListener extends IListener {
    void onAutoDetectOriginData(int hour, int minute, int heartRate, int systolic, int diastolic, int spo2h);
    void onReadComplete();
}
