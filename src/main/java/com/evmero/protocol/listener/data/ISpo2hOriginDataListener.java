/*
 * Inherits progress, per-day detail and completion from IOriginProgressListener, and adds one
 * Spo2hOriginData list per day.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.Spo2hOriginData;
import java.util.List;

/**
 * 血氧原始数据，按天给出
 */
public interface ISpo2hOriginDataListener extends IOriginProgressListener {
    void onSpo2hOriginListDataChange(List<Spo2hOriginData> spo2hOriginDataList);
}
