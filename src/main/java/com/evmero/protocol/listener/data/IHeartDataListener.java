/*
 * Each manual heart-rate reading arrives as one HeartData object through onDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.HeartData;

/**
 * 手动测量心率的数据
 */
public interface IHeartDataListener extends IListener {
    void onDataChange(HeartData data);
}
