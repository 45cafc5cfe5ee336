/*
 * Sends either a battery read or the command that puts the watch into firmware-update (OAD) mode,
 * both on the same command byte. Only replies of at least 4 bytes whose sub-type equals READ reach
 * the battery listener, as a percentage and a state.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IBatteryDataListener;
import com.evmero.protocol.model.datas.BatteryData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 电量与进入固件升级。帧：读取{命令, 2}，回复{命令, 2, 百分比, 状态}；进入OAD模式{命令, 3}
 */
public class ReadBatteryOperate extends AbstractBleOperate {
    /**
     * Sub-command 3; a reply carrying this sub-type fails the READ check below and is ignored.
     */
    static final int ENTER_OAD = 3;

    @Override
    public void readBattery(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.READ_BATTERY_OPRATE, READ);
    }

    /**
     * 进入固件升级（OAD）模式
     */
    @Override
    public void enterOad(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.READ_BATTERY_OPRATE, ENTER_OAD);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        if (v.length >= 4 && v[1] == READ && listener instanceof IBatteryDataListener) {
            ((IBatteryDataListener) listener).onDataChange(new BatteryData(u(v, 2), u(v, 3)));
        }
    }
}
