/*
 * Reads and writes four personal preferences (metric units, 24-hour clock, and automatic
 * heart-rate and blood-pressure measurement) and passes the device's answer as a CustomSetting to
 * an ICustomSettingDataListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ICustomSettingDataListener;
import com.evmero.protocol.model.settings.CustomSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 个性化设置（"custom_setting_oprate"），密码验证后设备也会上报。帧：{命令, 1 设置/2 读取, 结果, 公制, 24小时制,
 * 心率自动测量, 血压自动测量}
 */
public class CustomSettingOperate extends AbstractBleOperate {

    @Override
    public void readCustomSetting(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.CUSTOM_SETTING_OPRATE, READ);
    }

    @Override
    public void setCustom(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, CustomSetting s) {
        // The flags follow a zero result placeholder in the same order the reply is read, bytes 3
        // to 6, so reordering either side swaps settings.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.CUSTOM_SETTING_OPRATE, SET, 0, s.isMetric() ? 1 : 0,
                s.is24Hour() ? 1 : 0, s.isAutoHeartDetect() ? 1 : 0, s.isAutoBpDetect() ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The listener is called for every reply frame of this command, whatever its op byte, and
        // a byte reads as true only when it is 1.
        if (listener instanceof ICustomSettingDataListener) {
            ((ICustomSettingDataListener) listener).onCustomSettingDataChange(ok(v),
                    new CustomSetting(u(v, 3) == 1, u(v, 4) == 1, u(v, 5) == 1, u(v, 6) == 1));
        }
    }
}
