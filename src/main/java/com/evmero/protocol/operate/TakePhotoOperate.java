/*
 * Enters and leaves camera mode on the watch and reports camera events from its frames to an
 * ICameraDataListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ICameraDataListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 拍照模式。帧：{命令, 1 进入/2 退出/3 手表要求拍照, 结果}
 */
public class TakePhotoOperate extends AbstractBleOperate {
    /**
     * Sub-types the app sends; 3 only comes from the watch.
     */
    static final int ENTER = 1, EXIT = 2;

    @Override
    public void enterCameraMode(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.TAKE_PHOTO_OPRATE, ENTER);
    }

    @Override
    public void exitCameraMode(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.TAKE_PHOTO_OPRATE, EXIT);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The listener gets byte 1 (1 enter, 2 exit, 3 take photo) when ok accepts the frame, and
        // 0 otherwise, so 0 marks a frame that ok rejects.
        if (listener instanceof ICameraDataListener) {
            ((ICameraDataListener) listener).onCameraDataChange(ok(v) ? u(v, 1) : 0);
        }
    }
}
