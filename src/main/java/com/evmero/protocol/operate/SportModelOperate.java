/*
 * Streams recorded sport sessions, one session per unit. Each session's header is kept while its
 * per-minute heart and step entries are collected, and at the end of the session they are combined
 * into one SportModelOriginData.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.ISportModelOriginListener;
import com.evmero.protocol.model.datas.SportModelOriginData;
import com.evmero.protocol.model.datas.TimeData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.List;

/**
 * 运动模式记录，分包规则见 StreamOperate，单元为一段运动：请求{命令, 1}；
 * 段头{命令, 2, 段号, 分钟数(2), 总段数, 年-2000, 月, 日, 时, 分, 类型, 步数(2), 卡路里0.1千卡(2), 距离米(2)}，
 * 每分钟一条{命令, 3, 段号, 序号(2), 心率, 步数(2)}。
 */
public class SportModelOperate extends StreamOperate<ISportModelOriginListener, int[]> {
    private byte[] head;

    public void readSportModelOrigin(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        request(mBluetoothClient, mac, response, BleCommandNames.SPORT_MODEL_ORIGIN_OPRATE, 0, 0, 1, 0);
    }

    @Override
    void onUnitStart(int unit, byte[] v) {
        // A header under 18 bytes is replaced by zeros so that the reads in deliver stay in range.
        // The total session count at byte 5 then sets units, never below 1.
        head = v.length >= 18 ? v : new byte[18];
        units = Math.max(1, u(head, 5));
    }

    @Override
    int[] decode(int unit, byte[] v) {
        return v.length < 8 ? null : new int[]{u(v, 5), Frames.u16(v, 6)};
    }

    @Override
    void deliver(int unit, List<int[]> minutes) {
        int[] hearts = new int[minutes.size()];
        int[] steps = new int[minutes.size()];
        for (int i = 0; i < hearts.length; i++) {
            hearts[i] = minutes.get(i)[0];
            steps[i] = minutes.get(i)[1];
        }
        // The year is stored as year minus 2000 at byte 6, and seconds are fixed at 0. The minute
        // count comes from bytes 3-4, steps from 12-13, calories in tenths from 14-15 and distance
        // from 16-17.
        TimeData start = new TimeData(2000 + u(head, 6), u(head, 7), u(head, 8), u(head, 9), u(head, 10), 0);
        listener.onSportModelOriginChange(new SportModelOriginData(start, u(head, 11), Frames.u16(head, 3), Frames.u16(head, 12), Frames.u16(head, 14) / 10.0, Frames.u16(head, 16), hearts, steps));
    }
}
