/*
 * Reads stored ECG records in two steps: readECGID asks for record ids from a time, and
 * readECGData asks for a record's data. handler reassembles the multi-frame replies of either
 * request. Each read keeps its listener in a field until its transfer completes, then clears it
 * before calling back, so later frames for that command are ignored. Id replies accumulate in ids
 * until the announced total is reached. A data reply first stores the header and sizes the wave
 * buffer, then waveform frames fill it while progress is reported.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.IECGReadDataListener;
import com.evmero.protocol.listener.data.IECGReadIdListener;
import com.evmero.protocol.model.datas.EcgDetectResult;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.enums.EEcgDataType;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手表保存的心电记录。请求{命令, 1, 数据类型, 年-2000, 月, 日, 时, 分, 秒, 返回RR}。
 * 读id（按时间取id的命令）：设备回{命令, 2, 总数, 本帧个数, id(2)×个数}，收齐总数即完成，总数为0立即完成。
 * 读记录（按id取数据的命令）：设备先回记录头{命令, 2, 年-2000, 月, 日, 时, 分, 秒, 心率, HRV, QTc(2), 诊断, 采样数(2)}，
 * 再回波形{命令, 3, 个数, 采样(2，有符号)×个数}，收齐采样数即完成。
 */
public class EcgIdOperate extends AbstractBleOperate {
    private static final int HEAD = 2, WAVE = 3;
    private IECGReadIdListener idListener;
    private final List<Integer> ids = new ArrayList<>();
    private IECGReadDataListener dataListener;
    private byte[] head;
    private int[] wave;
    private int received;

    @Override
    public void readECGID(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TimeData time, EEcgDataType type, IECGReadIdListener listener) {
        idListener = listener;
        // Without this, ids left from an earlier read would count toward the new total.
        ids.clear();
        request(mBluetoothClient, mac, response, BleCommandNames.ECG_DATA_GET_ID_OPRATE, time, type, false);
    }

    @Override
    public void readECGData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TimeData time, EEcgDataType type, IECGReadDataListener listener, boolean returnRr) {
        dataListener = listener;
        // Clearing the old header makes waveform frames wait for the new record's header before
        // they are used.
        head = null;
        request(mBluetoothClient, mac, response, BleCommandNames.ECG_DATA_USE_ID_OPRATE, time, type, returnRr);
    }

    /**
     * Shared by both reads: only the command byte and the RR flag differ, and readECGID passes
     * false.
     */
    private void request(BluetoothClient client, String mac, BleWriteResponse response, byte command, TimeData time, EEcgDataType type, boolean returnRr) {
        int[] t = Frames.time(time);
        sendFrame(client, mac, response, command, 1, type.getValue(), t[0], t[1], t[2], t[3], t[4], t[5], returnRr ? 1 : 0);
    }

    @Override
    public void handler(byte[] v) {
        if (v.length < 4) {
            return;
        }
        if (v[0] == BleCommandNames.ECG_DATA_GET_ID_OPRATE && v[1] == HEAD && idListener != null) {
            int total = u(v, 2);
            for (int id : Frames.words(v, 4, u(v, 3), false)) {
                // Ids past the announced total are dropped, so out never holds more than total
                // entries.
                if (ids.size() < total) {
                    ids.add(id);
                }
            }
            // A total of 0 completes on the first frame even when it carries no ids. For example,
            // a total of 5 sent in frames of 3 and 2 completes on the second frame.
            if (ids.size() >= total) {
                int[] out = new int[ids.size()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ids.get(i);
                }
                IECGReadIdListener listener = idListener;
                // The field is cleared before the callback, so a new readECGID started inside the
                // callback keeps its own listener.
                idListener = null;
                listener.onReadEcgIdFinish(out);
            }
        } else if (v[0] == BleCommandNames.ECG_DATA_USE_ID_OPRATE && dataListener != null) {
            if (v[1] == HEAD && v.length >= 15) {
                head = v;
                // The whole header frame is kept and decoded only at completion. The sample count
                // in bytes 13 and 14 sizes the buffer, and received restarts at 0.
                wave = new int[Frames.u16(v, 13)];
                received = 0;
            } else if (v[1] == WAVE && head != null) {
                int[] samples = Frames.words(v, 3, u(v, 2), true);
                // Samples beyond the announced count are cut off so the arraycopy stays within
                // wave.
                int n = Math.min(samples.length, wave.length - received);
                System.arraycopy(samples, 0, wave, received, n);
                received += n;
            } else {
                return;
            }
            // Progress is received over the total; for example, 250 of 1000 samples reports 0.25.
            // A header announcing 0 samples completes the record at once with an empty wave.
            if (received < wave.length) {
                dataListener.onReadEcgDataProgress(received / (float) wave.length);
                return;
            }
            // The header stores the year minus 2000, so 24 becomes 2024.
            TimeData time = new TimeData(2000 + u(head, 2), u(head, 3), u(head, 4), u(head, 5), u(head, 6), u(head, 7));
            EcgDetectResult result = new EcgDetectResult(time, u(head, 8), u(head, 9), Frames.u16(head, 10), u(head, 12), new int[0], wave);
            IECGReadDataListener listener = dataListener;
            dataListener = null;
            head = null;
            // Progress 1 is sent before finish, so a progress display ends full even when the
            // header alone completed the record.
            listener.onReadEcgDataProgress(1f);
            listener.onReadEcgDataFinish(result);
        }
    }
}
