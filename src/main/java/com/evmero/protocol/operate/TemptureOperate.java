/*
 * Reads temperatures that the watch recorded, day by day, through StreamOperate. Each record
 * becomes a TemptureData, and a day's records reach the listener in one call.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.ITemptureDataListener;
import com.evmero.protocol.model.datas.TemptureData;
import com.evmero.protocol.model.settings.ReadOriginSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.List;

/**
 * 手表记录的体温，分包规则见 StreamOperate。每条：{命令, 3, 天, 序号(2), 时, 分, 体温0.1度(2), 体表温度0.1度(2)}
 */
public class TemptureOperate extends StreamOperate<ITemptureDataListener, TemptureData> {

    public void readTemptureData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ReadOriginSetting s) {
        // The request uses no flags; the days and start position come from the setting.
        request(mBluetoothClient, mac, response, BleCommandNames.TEMPTURE_ORIGAL_OPRATE, s, 0);
    }

    @Override
    TemptureData decode(int day, byte[] v) {
        // Needs 11 bytes; shorter frames yield null and are skipped. Bytes 5 and 6 are hour and
        // minute, and 372 in tenths becomes 37.2.
        return v.length < 11 ? null : new TemptureData(Frames.date(day), u(v, 5), u(v, 6), Frames.u16(v, 7) / 10f, Frames.u16(v, 9) / 10f);
    }

    @Override
    void deliver(int day, List<TemptureData> records) {
        // Called once per day, with an empty list for a day that has no records.
        listener.onTemptureDataListDataChange(records);
    }
}
