/*
 * Starts and stops a breath-rate measurement and hands each in-progress reply to an
 * IBreathDataListener as BreathData built from bytes 2 to 4.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IBreathDataListener;
import com.evmero.protocol.model.datas.BreathData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 测量呼吸率。帧：开始{命令, 1}，结束{命令, 2}；测量中回{命令, 1, 状态, 进度, 呼吸率}
 */
public class BreathReadOperate extends AbstractBleOperate {

    @Override
    public void readBreathRate(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.BREATH_READ_OPRATE, Frames.START);
    }

    @Override
    public void endBreathRate(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        // Stopping needs no reply handling, because the STOP acknowledgement fails the START test
        // below and is never passed on.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.BREATH_READ_OPRATE, Frames.STOP);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The five-byte minimum covers the highest index read, which is 4. Replies to STOP or to
        // any other op byte are ignored.
        if (v.length >= 5 && v[1] == Frames.START && listener instanceof IBreathDataListener) {
            ((IBreathDataListener) listener).onDataChange(new BreathData(u(v, 2), u(v, 3), u(v, 4)));
        }
    }
}
