/*
 * Sends private blood-pressure mode settings, reads them back and cancels dynamic calibration,
 * then turns the device's reply into a BpSetting for an IBPSettingDataListener. Set and cancel
 * share one frame builder and differ only in the operation byte, while read sends the operation
 * byte alone.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IBPSettingDataListener;
import com.evmero.protocol.model.settings.BpSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 私人血压与动态校准。帧：{命令, 1 设置/2 读取/3 取消动态校准, 结果, 私人模式, 高压, 低压}
 */
public class BpModelSettingOperate extends AbstractBleOperate {
    static final int CANCEL_CALIBRATION = 3;

    @Override
    public void readBp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.BP_MODEL_SETTING_OPRATE, READ);
    }

    @Override
    public void setBp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, BpSetting s) {
        write(mBluetoothClient, mac, response, SET, s);
    }

    @Override
    public void cancelBpCalibration(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, BpSetting s) {
        write(mBluetoothClient, mac, response, CANCEL_CALIBRATION, s);
    }

    /**
     * The byte after the op is a zero placeholder for the result slot, and the open flag goes out
     * as 1 or 0, so a cancel still carries the current setting's mode and pressures.
     */
    private void write(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int op, BpSetting s) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.BP_MODEL_SETTING_OPRATE, op, 0, s.isOpen() ? 1 : 0, s.getHigh(), s.getLow());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The mode reads back as open only when byte 3 equals 1, and any other value means closed.
        if (listener instanceof IBPSettingDataListener) {
            ((IBPSettingDataListener) listener).onBpSettingDataChange(ok(v), new BpSetting(u(v, 3) == 1, u(v, 4), u(v, 5)));
        }
    }
}
