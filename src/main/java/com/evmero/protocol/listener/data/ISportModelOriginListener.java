/*
 * Progress, day detail and completion come from IOriginProgressListener; each record is one
 * SportModelOriginData.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.SportModelOriginData;

/**
 * 运动模式记录：每段运动读完给出一条
 */
public interface ISportModelOriginListener extends IOriginProgressListener {
    void onSportModelOriginChange(SportModelOriginData data);
}
