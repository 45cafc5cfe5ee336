/*
 * Streams blood-oxygen origin records and delivers each finished day's list to the listener, with
 * the request flag choosing whole-day or night-only data.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.ISpo2hOriginDataListener;
import com.evmero.protocol.model.datas.Spo2hOriginData;
import com.evmero.protocol.model.settings.ReadOriginSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.List;

/**
 * 血氧原始数据，分包规则见 StreamOperate，请求标志1表示返回全天（否则只返回夜间）。每条：{命令, 3, 天, 序号(2), 时, 分, 血氧, 心率, 呼吸率}
 */
public class Spo2hOriginOperate extends StreamOperate<ISpo2hOriginDataListener, Spo2hOriginData> {

    public void readSpo2hOrigin(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ReadOriginSetting s, boolean allDay) {
        // allDay true sends flag 1; false sends 0.
        request(mBluetoothClient, mac, response, BleCommandNames.READ_BATTERY_SPO2H_ORIGINAL, s, allDay ? 1 : 0);
    }

    @Override
    Spo2hOriginData decode(int day, byte[] v) {
        // Hour, minute, SpO2, heart rate and breathing rate are read from bytes 5-9; frames under
        // 10 bytes give null.
        return v.length < 10 ? null : new Spo2hOriginData(Frames.date(day), u(v, 5), u(v, 6), u(v, 7), u(v, 8), u(v, 9));
    }

    @Override
    void deliver(int day, List<Spo2hOriginData> records) {
        listener.onSpo2hOriginListDataChange(records);
    }
}
