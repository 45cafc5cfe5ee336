/*
 * Unlike IOriginDataListener, five-minute records arrive as one list per day rather than one call
 * per record. Progress, day detail and completion come from IOriginProgressListener.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import java.util.List;

/**
 * 原始数据（协议版本3/5）：每天读完后给出当天的5分钟数据与半小时汇总
 */
public interface IOriginData3Listener extends IOriginProgressListener {
    void onOriginFiveMinuteListDataChange(List<OriginData> originDataList);

    void onOriginHalfHourDataChange(OriginHalfHourData originHalfHourData);
}
