/*
 * Only a success flag comes back; the coordinates sent are not echoed.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 设置经纬度与时区的结果
 */
public interface IGpsLatLonDataListener extends IListener {
    void onGpsLatLonDataChange(boolean success);
}
