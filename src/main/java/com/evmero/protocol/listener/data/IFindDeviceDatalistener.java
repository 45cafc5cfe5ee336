/*
 * success tells whether the exchange worked; open carries the switch state.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 设备防丢开关的读取与设置结果
 */
public interface IFindDeviceDatalistener extends IListener {
    void onFindDeviceDataChange(boolean success, boolean open);
}
