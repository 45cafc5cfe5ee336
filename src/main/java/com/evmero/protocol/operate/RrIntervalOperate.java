/*
 * Streams beat-to-beat RR interval records day by day and hands each finished day's list to the
 * listener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.IRRIntervalProgressListener;
import com.evmero.protocol.model.datas.RRIntervalData;
import com.evmero.protocol.model.DayState;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.List;

/**
 * RR逐跳数据，分包规则见 StreamOperate，从 DayState 那天（今天为0）起读 allDay 天。每条：{命令, 3, 天, 序号(2), 时, 分, 秒, 个数, RR毫秒(2)×个数}
 */
public class RrIntervalOperate extends StreamOperate<IRRIntervalProgressListener, RRIntervalData> {

    public void readRRInterval(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, DayState dayState, int allDay) {
        // The start day is dayState's ordinal, so the enum's order has to match the watch's day
        // numbering, in which today is 0.
        request(mBluetoothClient, mac, response, BleCommandNames.RR_INTERVAL_OPRATE, dayState.ordinal(), 1, allDay, 0);
    }

    @Override
    RRIntervalData decode(int day, byte[] v) {
        // Byte 8 gives the number of 2-byte intervals that follow from byte 9; frames under 9
        // bytes give null.
        return v.length < 9 ? null : new RRIntervalData(Frames.date(day), u(v, 5), u(v, 6), u(v, 7), Frames.words(v, 9, u(v, 8), false));
    }

    @Override
    void deliver(int day, List<RRIntervalData> records) {
        listener.onRRIntervalListDataChange(records);
    }
}
