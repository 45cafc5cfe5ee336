/*
 * Reads or sets the blood-pressure function switch. A SET frame carries a zero in the result
 * position and then 1 or 0. Every reply goes to the listener with ok(v) and whether byte 3 equals
 * 1.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IBPFunctionListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 血压功能开关。帧：{命令, 1 设置/2 读取, 结果, 开关}
 */
public class FunctionBpOperate extends AbstractBleOperate {

    @Override
    public void readBpFunctionMode(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.FUNCTION_BP_OPRATE, READ);
    }

    @Override
    public void setBpModeSwitch(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean isOn) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.FUNCTION_BP_OPRATE, SET, 0, isOn ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Set acknowledgements and read replies are handled alike; any byte 3 other than 1 counts
        // as off.
        if (listener instanceof IBPFunctionListener) {
            ((IBPFunctionListener) listener).onBpFunctionDataChange(ok(v), u(v, 3) == 1);
        }
    }
}
