/*
 * Reuses EcgDetectOperate's frames and reply handling for PTT by setting dataType in the
 * constructor, so every start and stop frame carries that type. startDetectPTT and stopRead only
 * forward to the ECG start and stop calls, which store the listener as usual.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.listener.data.IECGDetectListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * PTT信号读取：帧同 EcgDetectOperate，数据类型为3
 */
public class EcgPttOperate extends EcgDetectOperate {

    public EcgPttOperate() {
        dataType = 3;
    }

    @Override
    public void startDetectPTT(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean newVersion, IECGDetectListener listener, boolean returnRr) {
        startDetectECG(mBluetoothClient, mac, response, newVersion, listener, returnRr);
    }

    public void stopRead(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean newVersion, IECGDetectListener listener, boolean returnRr) {
        stopDetectECG(mBluetoothClient, mac, response, newVersion, listener, returnRr);
    }
}
