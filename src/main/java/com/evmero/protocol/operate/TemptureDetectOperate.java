/*
 * Starts and stops a manual temperature measurement, and passes each in-progress reply to an
 * ITemptureDetectDataListener as status, progress and two temperatures.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ITemptureDetectDataListener;
import com.evmero.protocol.model.datas.TemptureDetectData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 手动测量体温。帧：开始{命令, 1}，结束{命令, 2}；测量中回{命令, 1, 状态, 进度, 体温0.1度(2), 体表温度0.1度(2)}
 */
public class TemptureDetectOperate extends AbstractBleOperate {

    @Override
    public void startDetectTemperature(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        // Frames.START is also the sub-type that measurement replies carry.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.TEMPTURE_DETECT_OPRATE, Frames.START);
    }

    @Override
    public void stopDetectTemperature(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.TEMPTURE_DETECT_OPRATE, Frames.STOP);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Replies shorter than 8 bytes or with another sub-type are dropped. Both temperatures are
        // tenths of a degree, so 365 becomes 36.5.
        if (v.length >= 8 && v[1] == Frames.START && listener instanceof ITemptureDetectDataListener) {
            ((ITemptureDetectDataListener) listener).onDataChange(new TemptureDetectData(u(v, 2), u(v, 3), Frames.u16(v, 4) / 10f, Frames.u16(v, 6) / 10f));
        }
    }
}
