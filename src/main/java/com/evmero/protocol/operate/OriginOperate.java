/*
 * Reads protocol-version-1 origin data as a stream of five-minute records. Each record is decoded,
 * reported to the listener at once and collected; when a day ends, the collected list is folded
 * into half-hour buckets. The static decode and halfHour methods are shared with Origin3Operate,
 * which passes its own request flags.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.IOriginDataListener;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import com.evmero.protocol.model.settings.ReadOriginSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 原始数据（协议版本1），分包规则见 StreamOperate。每条5分钟数据：
 * {命令, 3, 天, 序号(2), 时, 分, 步数(2), 心率, 运动量(2), 高压, 低压, 卡路里0.1千卡(2), 距离米(2), 血氧, HRV}，
 * 血氧与HRV只在协议版本3按请求标志给出。每条数据即时回调，每天读完给出半小时汇总。
 */
public class OriginOperate extends StreamOperate<IOriginDataListener, OriginData> {
    /** 请求标志：返回血氧、返回HRV */
    static final int FLAG_SPO2H = 1, FLAG_HRV = 2;

    public void readOriginData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ReadOriginSetting s) {
        // Flag 0 requests neither blood oxygen nor HRV, matching the flags of 0 that decode uses.
        request(mBluetoothClient, mac, response, BleCommandNames.READ_BATTERY_ORIGINAL, s, 0);
    }

    @Override
    OriginData onRecord(int unit, byte[] v) {
        OriginData data = super.onRecord(unit, v);
        // A null record, from a short frame, is not reported to the listener but is still
        // returned.
        if (data != null) {
            listener.onOringinFiveMinuteDataChange(data);
        }
        return data;
    }

    @Override
    OriginData decode(int day, byte[] v) {
        return decode(day, v, 0);
    }

    @Override
    void deliver(int day, List<OriginData> records) {
        listener.onOringinHalfHourDataChange(halfHour(Frames.date(day), records));
    }

    static OriginData decode(int day, byte[] v, int flags) {
        // Frames under 18 bytes are too short for the distance field at bytes 16-17 and give null.
        if (v.length < 18) {
            return null;
        }
        // Calories arrive in tenths of a kilocalorie, so a raw 125 becomes 12.5.
        return new OriginData(Frames.date(day), u(v, 5), u(v, 6), Frames.u16(v, 7), u(v, 9), Frames.u16(v, 10), u(v, 12), u(v, 13),
                Frames.u16(v, 14) / 10.0, Frames.u16(v, 16), (flags & FLAG_SPO2H) != 0 ? u(v, 18) : 0, (flags & FLAG_HRV) != 0 ? u(v, 19) : 0);
    }

    /** 按半小时汇总：步数、运动量、卡路里、距离为合计，心率、高压、低压、血氧、HRV为非零值的平均 */
    static OriginHalfHourData halfHour(String date, List<OriginData> records) {
        // Each of the 48 slots holds a record count, a step sum, a sport sum and a distance sum,
        // followed by a sum and count pair at indices 4-13 for heart, high, low, SpO2 and HRV;
        // calories are summed separately as doubles.
        int[][] sums = new int[48][14];
        double[] kcal = new double[48];
        int allStep = 0;
        for (OriginData d : records) {
            // A 13:45 record gives (13*60+45)/30 = 27, the 13:30 slot; the % 48 keeps the index
            // inside the table.
            int slot = (d.getHour() * 60 + d.getMinute()) / 30 % 48;
            int[] s = sums[slot];
            s[0]++;
            s[1] += d.getStep();
            s[2] += d.getSportValue();
            s[3] += d.getDistance();
            kcal[slot] += d.getCalories();
            allStep += d.getStep();
            int[] values = {d.getHeartValue(), d.getHighValue(), d.getLowValue(), d.getSpo2Value(), d.getHrvValue()};
            for (int i = 0; i < values.length; i++) {
                // Zero readings are treated as missing, so they add to neither the sum nor the
                // divisor.
                if (values[i] > 0) {
                    s[4 + 2 * i] += values[i];
                    s[5 + 2 * i]++;
                }
            }
        }
        List<OriginData> halfHours = new ArrayList<>();
        for (int slot = 0; slot < 48; slot++) {
            int[] s = sums[slot];
            // Empty slots produce no entry, so the list is in time order and may have gaps.
            if (s[0] > 0) {
                halfHours.add(new OriginData(date, slot / 2, slot % 2 * 30, s[1], avg(s, 0), s[2], avg(s, 1), avg(s, 2), kcal[slot], s[3], avg(s, 3), avg(s, 4)));
            }
        }
        return new OriginHalfHourData(date, halfHours, allStep);
    }

    private static int avg(int[] s, int i) {
        int n = s[5 + 2 * i];
        // Rounds to the nearest integer: a sum of 151 over 2 readings gives 75.5, which becomes
        // 76.
        return n == 0 ? 0 : Math.round(s[4 + 2 * i] / (float) n);
    }
}
