package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 手机找手表：operate 为 1 开始、2 停止，0 表示手表请求找手机
 */
public interface IFindDevicelistener extends IListener {
    void onFindDevice(int operate, boolean success);
}
