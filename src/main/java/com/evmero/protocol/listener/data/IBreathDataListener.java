/*
 * Each breath-rate reading arrives as one BreathData object through onDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.BreathData;

/**
 * 测量呼吸率的数据
 */
public interface IBreathDataListener extends IListener {
    void onDataChange(BreathData data);
}
