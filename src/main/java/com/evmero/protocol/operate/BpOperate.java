/*
 * Starts and stops a manual blood-pressure measurement and forwards progress frames to an
 * IBPDetectDataListener. The mode passed to openBp is kept in the instance and decides how every
 * later reply is labelled, so openBp must run before replies are read. closeBp does not change it.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IBPDetectDataListener;
import com.evmero.protocol.model.datas.BpData;
import com.evmero.protocol.model.enums.EBPDetectModel;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 手动测量血压（工厂缓存同一实例，回复按开始时的测量模式给出）。
 * 帧：开始{命令, 1, 模式}，结束{命令, 2, 模式}；测量中回{命令, 1, 状态, 进度, 高压, 低压}
 */
public class BpOperate extends AbstractBleOperate {
    /**
     * This stays public until the first openBp, so replies that arrive before any start are
     * labelled as public mode.
     */
    private EBPDetectModel model = EBPDetectModel.DETECT_MODEL_PUBLIC;

    @Override
    public void openBp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, EBPDetectModel model) {
        this.model = model;
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.BP_OPRATE, Frames.START, model.getValue());
    }

    @Override
    public void closeBp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, EBPDetectModel model) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.BP_OPRATE, Frames.STOP, model.getValue());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Only frames of at least six bytes whose op byte is START carry state, progress and both
        // pressures. STOP acknowledgements and shorter frames are dropped.
        if (v.length >= 6 && v[1] == Frames.START && listener instanceof IBPDetectDataListener) {
            ((IBPDetectDataListener) listener).onDataChange(new BpData(u(v, 2), u(v, 3), u(v, 4), u(v, 5), model == EBPDetectModel.DETECT_MODEL_PRIVATE));
        }
    }
}
