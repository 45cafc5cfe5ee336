/*
 * Reads or sets the heart-rate alarm. A SET frame sends a zero in the result position, then the
 * upper limit, lower limit and switch. Every reply is decoded from bytes 3 to 5, in the same
 * order, into a new HeartWaringSetting passed with ok(v).
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IHeartWaringDataListener;
import com.evmero.protocol.model.settings.HeartWaringSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 心率报警。帧：{命令, 1 设置/2 读取, 结果, 上限, 下限, 开关}
 */
public class HeartWaringOperate extends AbstractBleOperate {

    @Override
    public void readHeartWarning(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.HEART_WARING_OPRATE, READ);
    }

    @Override
    public void setHeartWarning(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, HeartWaringSetting s) {
        // The limits go out in the order high then low, which must stay in step with bytes 3 and 4
        // read back below.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.HEART_WARING_OPRATE, SET, 0, s.getHigh(), s.getLow(), s.isOpen() ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Set acknowledgements and read replies both build the setting; the switch counts as on
        // only when byte 5 is 1.
        if (listener instanceof IHeartWaringDataListener) {
            ((IHeartWaringDataListener) listener).onHeartWaringDataChange(ok(v), new HeartWaringSetting(u(v, 3), u(v, 4), u(v, 5) == 1));
        }
    }
}
