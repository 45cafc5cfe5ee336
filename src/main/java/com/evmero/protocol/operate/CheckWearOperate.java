/*
 * Turns the wear-detection switch on or off and reports the device's reply, as a result flag plus
 * the switch state, to an ICheckWearDataListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ICheckWearDataListener;
import com.evmero.protocol.model.settings.CheckWearSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 佩戴检测开关。帧：{命令, 1, 结果, 开关}
 */
public class CheckWearOperate extends AbstractBleOperate {

    @Override
    public void setCheckWear(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, CheckWearSetting s) {
        // Zero fills the result slot so the switch lands at byte 3, the same index the reply is
        // read from. Only 1 reads back as on.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.CHECK_WEAR_OPRATE, SET, 0, s.isOpen() ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        if (listener instanceof ICheckWearDataListener) {
            ((ICheckWearDataListener) listener).onCheckWearDataChange(ok(v), u(v, 3) == 1);
        }
    }
}
