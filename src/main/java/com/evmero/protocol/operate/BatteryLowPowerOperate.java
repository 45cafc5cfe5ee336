/*
 * Sends low-power set or read frames built straight from a LowPowerSetting and reports each reply
 * as LowPowerData built from the result flag and bytes 3 to 8.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ILowPowerListener;
import com.evmero.protocol.model.datas.LowPowerData;
import com.evmero.protocol.model.settings.LowPowerSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 低功耗。帧：{命令, 1 设置/2 读取, 结果, 状态, 提醒, 转腕, 亮度, 震动延时, 震动时长}
 */
public class BatteryLowPowerOperate extends AbstractBleOperate {

    @Override
    public void setLowPower(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, LowPowerSetting s) {
        // The setting's oprate goes out unchanged as the operation byte, and the result slot is 0.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.BATTERY_LOWPOWER_OPRATE, s.getOprate(), 0, s.getState(),
                s.getNotify(), s.getTrunwrister(), s.getNormallight(), s.getShockdelay(), s.getShocktime());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Replies reach only a low-power listener; the six parameter bytes 3 to 8 are passed in
        // frame order after the success flag.
        if (listener instanceof ILowPowerListener) {
            ((ILowPowerListener) listener).onLowpowerDataDataChange(new LowPowerData(ok(v), u(v, 3), u(v, 4), u(v, 5), u(v, 6), u(v, 7), u(v, 8)));
        }
    }
}
