/*
 * send writes a frame through the BluetoothClient to the device at mac and returns an int; handler
 * receives the reply bytes.
 */
package com.evmero.protocol.listener.base;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 一个操作：发送命令帧，处理设备回复
 */
public interface IOperate {
    int send(byte[] value, BluetoothClient client, String mac, BleWriteResponse response);

    void handler(byte[] value);
}
