/*
 * Inherits progress, per-day detail and completion from IOriginProgressListener, and adds one
 * TemptureData list per day.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.TemptureData;
import java.util.List;

/**
 * 手表记录的体温数据，按天给出
 */
public interface ITemptureDataListener extends IOriginProgressListener {
    void onTemptureDataListDataChange(List<TemptureData> temptureDataList);
}
