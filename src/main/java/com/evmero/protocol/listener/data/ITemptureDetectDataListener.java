/*
 * Each manual temperature reading arrives as one TemptureDetectData object through onDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.TemptureDetectData;

/**
 * 手动测量体温的数据
 */
public interface ITemptureDetectDataListener extends IListener {
    void onDataChange(TemptureDetectData data);
}
