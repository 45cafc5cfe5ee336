package com.evmero.protocol.listener.base;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;

/**
 * 设备连接状态
 */
public interface IABleConnectStatusListener extends BleConnectStatusListener {
}
