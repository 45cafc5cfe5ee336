/*
 * Reads or sets the blood-oxygen breathing-pause reminder. The setting goes out as on/off and
 * level at bytes 3-4, and each reply is decoded back into a BreathBreakRemindSetting together with
 * its result.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ISpo2hBreathBreakRemainListener;
import com.evmero.protocol.model.settings.BreathBreakRemindSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 血氧呼吸暂停提醒。帧：{命令, 1 设置/2 读取, 结果, 开关, 等级}
 */
public class Spo2hBreathBreakOperate extends AbstractBleOperate {

    @Override
    public void readBreathPauseRemind(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SPO2H_BREATH_BREAK_REMIND_OPRATE, READ);
    }

    @Override
    public void setBreathBreakRemind(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, BreathBreakRemindSetting s) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SPO2H_BREATH_BREAK_REMIND_OPRATE, SET, 0, s.isOpen() ? 1 : 0, s.getLevel());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Only a switch byte of exactly 1 reads as on; the level at byte 4 is passed on as
        // received.
        if (listener instanceof ISpo2hBreathBreakRemainListener) {
            ((ISpo2hBreathBreakRemainListener) listener).onBreathBreakRemindDataChange(ok(v), new BreathBreakRemindSetting(u(v, 3) == 1, u(v, 4)));
        }
    }
}
