/*
 * Reads or sets the sedentary reminder. A SET frame sends a zero in the result position, then the
 * start time, end time, threshold in minutes and switch. Every reply is decoded from bytes 3 to 8,
 * in the same order, into a new LongSeatSetting passed to the listener with ok(v).
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ILongSeatDataListener;
import com.evmero.protocol.model.settings.LongSeatSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 久坐提醒。帧：{命令, 1 设置/2 读取, 结果, 开始时, 分, 结束时, 分, 阈值（分钟）, 开关}
 */
public class LongSeatOperate extends AbstractBleOperate {

    @Override
    public void readLongSeat(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.LONG_SEAT_OPRATE, READ);
    }

    @Override
    public void setLongSeat(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, LongSeatSetting s) {
        // Each field takes one byte, matching the one-byte reads of bytes 3 to 8, so the order
        // here must match the constructor call below.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.LONG_SEAT_OPRATE, SET, 0, s.getStartHour(), s.getStartMinute(),
                s.getEndHour(), s.getEndMinute(), s.getThreshold(), s.isOpen() ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Set acknowledgements and read replies are decoded alike; the reminder counts as on only
        // when byte 8 is 1.
        if (listener instanceof ILongSeatDataListener) {
            ((ILongSeatDataListener) listener).onLongSeatDataChange(ok(v),
                    new LongSeatSetting(u(v, 3), u(v, 4), u(v, 5), u(v, 6), u(v, 7), u(v, 8) == 1));
        }
    }
}
