/*
 * Inherits progress, per-day detail and completion callbacks from IOriginProgressListener, and
 * adds a list of HRVOriginData per day.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.HRVOriginData;
import java.util.List;

/**
 * HRV原始数据，按天给出
 */
public interface IHRVOriginDataListener extends IOriginProgressListener {
    void onHRVOriginListDataChange(List<HRVOriginData> hrvOriginDataList);
}
