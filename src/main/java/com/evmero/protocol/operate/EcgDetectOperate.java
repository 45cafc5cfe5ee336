/*
 * Runs a live ECG measurement. startDetectECG stores the listener and the RR choice and sends the
 * start frame; handleData then routes each reply by its opcode byte to the state, waveform or
 * result callback. dataType is written into every start and stop frame, so a subclass can reuse
 * the whole flow by changing it in its constructor. Waveform samples may instead arrive through
 * setLightData, which decodes the same signed 16-bit samples after a two-byte header. No callback
 * fires until a start or stop call has set the listener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.IECGDetectListener;
import com.evmero.protocol.model.datas.EcgDetectResult;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 心电测量。第2字节为数据类型（1 心电，3 PTT）。帧：开始{命令, 1, 类型, 新版本, 返回RR}，结束{命令, 2, 类型}；
 * 设备回：状态{命令, 1, 类型, 状态, 进度, 心率}，波形{命令, 3, 类型, 个数, 采样(2，有符号)×个数}，
 * 结果{命令, 4, 类型, 心率, HRV, QTc(2), 诊断, RR个数, RR毫秒(2)×个数}（不要求RR时不给）。
 * 新版本的波形走光通道：{2, 个数, 采样(2)×个数}（见 ChannelNotifier）。
 */
public class EcgDetectOperate extends AbstractBleOperate {
    static final int STATE = 1, WAVE = 3, RESULT = 4;
    /**
     * Package-visible and non-final so EcgPttOperate can replace it before any frame is sent.
     */
    int dataType = 1;
    private IECGDetectListener listener;
    private boolean returnRr;

    @Override
    public void startDetectECG(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean newVersion, IECGDetectListener listener, boolean returnRr) {
        this.listener = listener;
        // Kept because a result frame holds an RR list from byte 8 onward only when one was
        // requested, and handleData must know whether to parse it.
        this.returnRr = returnRr;
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.ECG_DATA_APP_DETECT_OPRATE, Frames.START, dataType, newVersion ? 1 : 0, returnRr ? 1 : 0);
    }

    @Override
    public void stopDetectECG(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean newVersion, IECGDetectListener listener, boolean returnRr) {
        this.listener = listener;
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.ECG_DATA_APP_DETECT_OPRATE, Frames.STOP, dataType);
    }

    public void handleData(byte[] v) {
        if (listener == null || v.length < 4) {
            return;
        }
        if (v[1] == STATE && v.length >= 6) {
            listener.onEcgDetectStateChange(u(v, 3), u(v, 4), u(v, 5));
        } else if (v[1] == WAVE) {
            // Frames.words clamps the announced count to the complete samples present. For
            // example, a 10-byte frame claiming 5 samples yields 3.
            listener.onEcgADCChange(Frames.words(v, 4, u(v, 3), true));
        } else if (v[1] == RESULT && v.length >= 9) {
            // With no RR list requested, an empty array is passed rather than reading bytes that
            // are not RR data.
            int[] rr = returnRr ? Frames.words(v, 9, u(v, 8), false) : new int[0];
            listener.onEcgDetectResultChange(new EcgDetectResult(null, u(v, 3), u(v, 4), Frames.u16(v, 5), u(v, 7), rr, new int[0]));
        }
    }

    /**
     * 光通道来的心电波形
     */
    public void setLightData(byte[] lightData) {
        if (listener != null && lightData.length >= 2) {
            listener.onEcgADCChange(Frames.words(lightData, 2, u(lightData, 1), true));
        }
    }
}
