/*
 * Reads and writes the night wrist-turn setting. A read sends a bare request, the two set paths
 * send either the switch alone or the switch with a start and end time, and each reply is decoded
 * into a NightTurnWristSetting for an INightTurnWristeDataListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.INightTurnWristeDataListener;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.settings.NightTurnWristSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 夜间转腕。帧：{命令, 1 设置/2 读取/3 只设开关, 结果, 开关, 开始时, 分, 结束时, 分}
 */
public class NightTurnOperate extends AbstractBleOperate {
    /**
     * Sub-command 3 carries only the on/off byte, per the frame layout, whereas SET (1) also
     * carries the time window.
     */
    static final int SWITCH_ONLY = 3;

    @Override
    public void readNightTurnWrist(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.NIGHT_TURN_OPEATE, READ);
    }

    @Override
    public void setNightTurnSwitch(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean open) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.NIGHT_TURN_OPEATE, SWITCH_ONLY, 0, open ? 1 : 0);
    }

    @Override
    public void setTimeRange(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean open, TimeData start, TimeData end) {
        // Converts the two TimeData values into a full setting and reuses the set path, so a range
        // change also rewrites the switch.
        setNightTurnWrist(mBluetoothClient, mac, response, new NightTurnWristSetting(open, start.getHour(), start.getMinute(), end.getHour(), end.getMinute()));
    }

    @Override
    public void setNightTurnWrist(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, NightTurnWristSetting s) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.NIGHT_TURN_OPEATE, SET, 0, s.isOpen() ? 1 : 0,
                s.getStartHour(), s.getStartMinute(), s.getEndHour(), s.getEndMinute());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Reply bytes 3 to 7 map to the switch (1 means on, any other value off), the start hour
        // and minute, and the end hour and minute.
        if (listener instanceof INightTurnWristeDataListener) {
            ((INightTurnWristeDataListener) listener).onNightTurnWristeDataChange(ok(v),
                    new NightTurnWristSetting(u(v, 3) == 1, u(v, 4), u(v, 5), u(v, 6), u(v, 7)));
        }
    }
}
