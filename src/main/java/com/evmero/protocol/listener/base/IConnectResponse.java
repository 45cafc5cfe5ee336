/*
 * Single callback giving the result code, the discovered BleGattProfile and the isOadModel flag.
 */
package com.evmero.protocol.listener.base;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * 连接结果，code 为 0 表示连接成功
 */
public interface IConnectResponse {
    void connectState(int code, BleGattProfile profile, boolean isOadModel);
}
