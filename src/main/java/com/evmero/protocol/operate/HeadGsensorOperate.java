/*
 * Reuses ReadCurrentSportOperate's reply handling with dataType set to 3 in the constructor,
 * matching the sub-type of the step frames sent during counting. It adds only the start and stop
 * frames on the head Gsensor command.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * Gsensor计步：开始{命令, 1}，结束{命令, 2}；计步中设备持续回{命令, 3, ...}，其后字段同 ReadCurrentSportOperate
 */
public class HeadGsensorOperate extends ReadCurrentSportOperate {
    public HeadGsensorOperate() {
        dataType = 3;
    }

    @Override
    public void startGsensorSport(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.HEAD_GSENSOR, Frames.START);
    }

    @Override
    public void stopGsensorSport(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.HEAD_GSENSOR, Frames.STOP);
    }
}
