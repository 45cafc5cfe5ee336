/*
 * Streams HRV records through StreamOperate. readHrvOrigin sends the request, decode turns each
 * record frame into HRVOriginData, and deliver passes the collected list to the listener without
 * using day.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.IHRVOriginDataListener;
import com.evmero.protocol.model.datas.HRVOriginData;
import com.evmero.protocol.model.settings.ReadOriginSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.List;

/**
 * HRV原始数据，分包规则见 StreamOperate。每条：{命令, 3, 天, 序号(2), 时, 分, HRV, 心率}
 */
public class HrvOperate extends StreamOperate<IHRVOriginDataListener, HRVOriginData> {

    public void readHrvOrigin(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ReadOriginSetting s) {
        request(mBluetoothClient, mac, response, BleCommandNames.HRV_ORIGAN_OPRATE, s, 0);
    }

    @Override
    HRVOriginData decode(int day, byte[] v) {
        // Frames under nine bytes yield null because index 8 is read. The date comes from
        // Frames.date, so day 1 gives yesterday's date.
        return v.length < 9 ? null : new HRVOriginData(Frames.date(day), u(v, 5), u(v, 6), u(v, 7), u(v, 8));
    }

    @Override
    void deliver(int day, List<HRVOriginData> records) {
        listener.onHRVOriginListDataChange(records);
    }
}
