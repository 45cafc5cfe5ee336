/*
 * Sends the commander-notify command and reports byte 2 of each reply to an IResponseListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IResponseListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 指挥兵通知单兵。帧：{命令, 5, 结果}；设备的 {命令, 1} SOS 与 {命令, 4, 1 进入/0 退出} PTT 状态由 StateNotifier 处理。
 */
public class SosOperate extends AbstractBleOperate {
    static final int COMMANDER_NOTIFY = 5;

    @Override
    public void callCommanderNotify(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        // Sub-command 5 is the only one this class sends; the SOS (1) and PTT (4) frames go to
        // StateNotifier.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SOS_OPRATE, COMMANDER_NOTIFY);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // There is no sub-type or length check, so every frame routed here is reported by its byte
        // 2.
        if (listener instanceof IResponseListener) {
            ((IResponseListener) listener).response(u(v, 2));
        }
    }
}
