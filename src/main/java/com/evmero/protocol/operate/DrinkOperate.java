/*
 * Asks the watch for its drinking reading with a READ frame. A READ reply of at least five bytes
 * becomes DrinkData from the status byte and the little-endian two-byte concentration in bytes 3
 * and 4.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IDrinkDataListener;
import com.evmero.protocol.model.datas.DrinkData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 饮酒数据。帧：读取{命令, 2}，回复{命令, 2, 状态, 酒精浓度mg/100ml(2)}
 */
public class DrinkOperate extends AbstractBleOperate {

    @Override
    public void readDrinkData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.DRINK_OPRATE, READ);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The length check covers the read of byte 4 by Frames.u16. Shorter frames and other
        // opcodes are dropped without a callback.
        if (v.length >= 5 && v[1] == READ && listener instanceof IDrinkDataListener) {
            ((IDrinkDataListener) listener).onDataChange(new DrinkData(u(v, 2), Frames.u16(v, 3)));
        }
    }
}
