/*
 * Starts and stops a manual blood-oxygen measurement and reports each in-progress reply with its
 * state, progress, SpO2 and heart rate.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ISpo2hDataListener;
import com.evmero.protocol.model.datas.Spo2hData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 手动测量血氧。帧：开始{命令, 1}，结束{命令, 2}；测量中回{命令, 1, 状态, 进度, 血氧, 心率}
 */
public class Spo2hReadOperate extends AbstractBleOperate {

    @Override
    public void readBloodOxygen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        // Start and stop use the Frames sub-command constants, 1 and 2 in the layout.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SPO2H_READ_OPRATE, Frames.START);
    }

    @Override
    public void endBloodOxygen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SPO2H_READ_OPRATE, Frames.STOP);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Only replies of at least 6 bytes whose sub-type is START are decoded; any other
        // sub-type, such as STOP, is ignored.
        if (v.length >= 6 && v[1] == Frames.START && listener instanceof ISpo2hDataListener) {
            ((ISpo2hDataListener) listener).onDataChange(new Spo2hData(u(v, 2), u(v, 3), u(v, 4), u(v, 5)));
        }
    }
}
