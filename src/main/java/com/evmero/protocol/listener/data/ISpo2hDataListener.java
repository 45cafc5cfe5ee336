/*
 * Each manual blood-oxygen reading arrives as one Spo2hData object through onDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.Spo2hData;

/**
 * 手动测量血氧的数据
 */
public interface ISpo2hDataListener extends IListener {
    void onDataChange(Spo2hData data);
}
