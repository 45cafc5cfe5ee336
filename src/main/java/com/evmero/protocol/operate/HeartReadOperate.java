/*
 * Starts and stops a manual heart-rate measurement. Replies that reuse the START opcode while
 * measuring become HeartData from the state and heart-rate values in bytes 2 and 3.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IHeartDataListener;
import com.evmero.protocol.model.datas.HeartData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 手动测量心率。帧：开始{命令, 1}，结束{命令, 2}；测量中回{命令, 1, 状态, 心率}
 */
public class HeartReadOperate extends AbstractBleOperate {

    @Override
    public void openHeartRate(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.HEART_READ_OPRATE, Frames.START);
    }

    @Override
    public void closeHeartRate(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.HEART_READ_OPRATE, Frames.STOP);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Four bytes are required because index 3 is read. Frames with any other opcode, including
        // STOP, produce no callback.
        if (v.length >= 4 && v[1] == Frames.START && listener instanceof IHeartDataListener) {
            ((IHeartDataListener) listener).onDataChange(new HeartData(u(v, 2), u(v, 3)));
        }
    }
}
