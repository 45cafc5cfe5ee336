/*
 * Progress arrives as a float, and onReadEcgDataFinish delivers the record as the same
 * EcgDetectResult type used for live measurement.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.EcgDetectResult;

/**
 * 读取手表保存的一条心电记录：波形读取进度与完整记录
 */
public interface IECGReadDataListener extends IListener {
    void onReadEcgDataProgress(float progress);

    void onReadEcgDataFinish(EcgDetectResult result);
}
