/*
 * All three step sources report through the same onSportDataChange callback, each as one SportData
 * object.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.SportData;

/**
 * 计步数据（实时读取、运动模式读取与Gsensor计步）
 */
public interface ISportDataListener extends IListener {
    void onSportDataChange(SportData data);
}
