/*
 * Requests the live step count and turns a reply of at least 11 bytes into SportData, made of
 * steps from a 4-byte field, distance in metres and calories from tenths.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.model.datas.SportData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 实时计步。帧：读取{命令, 2}，回复{命令, 2, 结果, 步数(4), 距离米(2), 卡路里0.1千卡(2)}
 */
public class ReadCurrentSportOperate extends AbstractBleOperate {
    /** 回复中带计步数据的子类型 */
    int dataType = READ;

    @Override
    public void readRealtimeSteps(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.READ_CURRENT_SPORT_OPRATE, READ);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The sub-type is matched against the dataType field rather than READ directly. The 4-byte
        // step count is cast to int, and raw calories of 891 become 89.1.
        if (v.length >= 11 && v[1] == dataType && listener instanceof ISportDataListener) {
            ((ISportDataListener) listener).onSportDataChange(new SportData((int) Frames.u32(v, 3), Frames.u16(v, 7), Frames.u16(v, 9) / 10.0));
        }
    }
}
