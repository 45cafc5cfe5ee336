/*
 * Each fatigue reading arrives as one FatigueData object through onDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.FatigueData;

/**
 * 测量疲劳度的数据
 */
public interface IFatigueDataListener extends IListener {
    void onDataChange(FatigueData data);
}
