/*
 * Starts, reads and stops the watch's sport mode through one command, and turns its replies into
 * SportModelStateData for an ISportModelStateListener. Each send method only picks a sub-type for
 * the inherited sendFrame. processBytesWithListener decodes both replies and the record-changed
 * frames that the device sends on its own.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ISportModelStateListener;
import com.evmero.protocol.model.datas.SportModelStateData;
import com.evmero.protocol.model.enums.ESportType;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 运动模式的开启、结束与状态。帧：开启{命令, 1, 类型}，读状态{命令, 2}，结束{命令, 3}，
 * 回复{命令, 子类型, 结果(1成功), 运行中, 类型}；设备的运动记录变化时发{运动记录CRC命令, 4, 1, CRC(2)}
 */
public class SportModelStateOperate extends AbstractBleOperate {
    /**
     * Sub-type of the stop request and its reply.
     */
    static final int STOP = 3;
    /**
     * Sub-type the device uses when its sport records change; its frame carries a CRC instead of a
     * state.
     */
    static final int RECORD_CHANGED = 4;

    @Override
    public void setSportType(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ESportType type) {
        // The 0 fills the slot where replies carry the result, so the sport type goes after it.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SPORT_MODEL_OPENCLOSE_OPRATE, SET, 0, type.getValue());
    }

    @Override
    public void readSportModelState(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SPORT_MODEL_OPENCLOSE_OPRATE, READ);
    }

    @Override
    public void stopSportModel(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SPORT_MODEL_OPENCLOSE_OPRATE, STOP);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Drops frames shorter than 5 bytes, sub-types outside SET..4 and listeners of any other
        // type; a byte of 128 or more reads as negative and fails the lower bound.
        if (v.length < 5 || v[1] < SET || v[1] > RECORD_CHANGED || !(listener instanceof ISportModelStateListener)) {
            return;
        }
        // For sub-type 4, running is false, type is 0 and bytes 3-4 give the CRC; for other
        // sub-types, byte 3 equal to 1 means running, byte 4 is the type and the CRC is 0.
        boolean crc = v[1] == RECORD_CHANGED;
        ((ISportModelStateListener) listener).onSportModelStateChange(new SportModelStateData(v[1], ok(v), !crc && u(v, 3) == 1, crc ? 0 : u(v, 4), crc ? Frames.u16(v, 3) : 0));
    }
}
