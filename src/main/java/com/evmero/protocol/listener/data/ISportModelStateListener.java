/*
 * Opening, ending and state reports all pass through one callback, each as a SportModelStateData
 * object.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.SportModelStateData;

/**
 * 运动模式的开启、结束与状态
 */
public interface ISportModelStateListener extends IListener {
    void onSportModelStateChange(SportModelStateData data);
}
