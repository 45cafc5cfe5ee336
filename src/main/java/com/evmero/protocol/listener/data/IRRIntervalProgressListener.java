/*
 * Inherits progress, per-day detail and completion from IOriginProgressListener, and adds one
 * RRIntervalData list per day.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.RRIntervalData;
import java.util.List;

/**
 * RR逐跳数据，按天给出
 */
public interface IRRIntervalProgressListener extends IOriginProgressListener {
    void onRRIntervalListDataChange(List<RRIntervalData> rrIntervalDataList);
}
