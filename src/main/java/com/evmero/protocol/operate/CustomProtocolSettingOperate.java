/*
 * Reads and sets four auto-detect switches (heart rate, blood pressure, blood oxygen and
 * temperature) and reports the reply as an AutoDetectStateSetting to an
 * ICustomProtocolStateListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ICustomProtocolStateListener;
import com.evmero.protocol.model.settings.AutoDetectStateSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 自动检测开关（S22）。帧：{命令, 1 设置/2 读取, 结果, 心率, 血压, 血氧, 体温}
 */
public class CustomProtocolSettingOperate extends AbstractBleOperate {

    @Override
    public void readAutoDetectState(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.CUSTOM_PROTOCOL_SETTING_OPRATE, READ);
    }

    @Override
    public void setAutoDetectState(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, AutoDetectStateSetting s) {
        // Each switch goes out as 1 or 0 after a zero result placeholder, in the same order in
        // which the reply is parsed at bytes 3 to 6.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.CUSTOM_PROTOCOL_SETTING_OPRATE, SET, 0, s.isHeart() ? 1 : 0,
                s.isBp() ? 1 : 0, s.isSpo2h() ? 1 : 0, s.isTemperature() ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Only a byte equal to 1 reads as on, so any other value, such as 2, becomes off.
        if (listener instanceof ICustomProtocolStateListener) {
            ((ICustomProtocolStateListener) listener).onAutoDetectStateChange(ok(v),
                    new AutoDetectStateSetting(u(v, 3) == 1, u(v, 4) == 1, u(v, 5) == 1, u(v, 6) == 1));
        }
    }
}
