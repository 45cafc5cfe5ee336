/*
 * Reads live steps on watches that use the sport-mode protocol, sending its own command byte and
 * inheriting the reply decoding of ReadCurrentSportOperate unchanged.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 实时计步（运动模式协议的设备），帧同 ReadCurrentSportOperate，命令字不同
 */
public class ReadSportModelOperate extends ReadCurrentSportOperate {

    @Override
    public void readStepsSportMode(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.READ_CURRENT_SPORT_SPORTMODEL_OPRATE, READ);
    }
}
