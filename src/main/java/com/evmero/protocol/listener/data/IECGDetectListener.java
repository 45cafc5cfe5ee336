/*
 * Three callbacks: state, progress and heart rate as ints; waveform sample arrays; and the
 * EcgDetectResult once the measurement is done.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.EcgDetectResult;

/**
 * 心电/PTT测量：状态与进度、波形采样、测量结果
 */
public interface IECGDetectListener extends IListener {
    void onEcgDetectStateChange(int state, int progress, int heartRate);

    void onEcgADCChange(int[] samples);

    void onEcgDetectResultChange(EcgDetectResult result);
}
