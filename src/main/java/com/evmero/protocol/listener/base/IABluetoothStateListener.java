package com.evmero.protocol.listener.base;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;

/**
 * 手机蓝牙开关状态
 */
public interface IABluetoothStateListener extends BluetoothStateListener {
}
