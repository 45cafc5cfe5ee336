/*
 * Streams sleep data one day per unit. The day header gives the useful byte count, each data frame
 * contributes its bytes from offset 5, and when the day ends the joined bytes are cut into sleep
 * segments that are reported one by one. The precision flag, set beforehand, decides how the curve
 * bytes are unpacked, and progress and completion go to the sleep listener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.model.settings.ReadSleepSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 睡眠数据，分包规则见 StreamOperate，单元为一天，天头为{命令, 2, 天, 帧数(2), 字节数(2)}。
 * 一天各帧的数据（每帧第5字节起）连起来取前"字节数"个字节，依次是各段睡眠：
 * {入睡时, 分, 醒来时, 分, 深睡分钟(2), 浅睡分钟(2), 醒来次数, 睡眠质量, 曲线时段数(2), 曲线...}；
 * 曲线每字节4个时段（每时段2位，低位在前），精准睡眠每字节1个时段。不完整的一段被丢弃。
 */
public class SleepOperate extends StreamOperate<ISleepDataListener, byte[]> {
    private boolean precision;
    /**
     * Useful byte count from the current day's header; joined bytes beyond it are not parsed.
     */
    private int length;

    public void readSleepData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ReadSleepSetting s) {
        request(mBluetoothClient, mac, response, BleCommandNames.READ_BATTERY_SLEEP, s.getDay(), 0, days(s.getDay(), s.isOnlyReadOneDay(), s.getWatchDay()), 0);
    }

    public void setPrecisionSleep(boolean precision) {
        this.precision = precision;
    }

    @Override
    void onUnitStart(int day, byte[] v) {
        // A header under 7 bytes sets the count to 0, so that day yields no segments.
        length = v.length >= 7 ? Frames.u16(v, 5) : 0;
        listener.onSleepProgressDetail(Frames.date(day), done + 1);
    }

    @Override
    byte[] decode(int day, byte[] v) {
        return Arrays.copyOfRange(v, 5, v.length);
    }

    @Override
    void deliver(int day, List<byte[]> frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            out.write(f, 0, f.length);
        }
        byte[] b = out.toByteArray();
        int end = Math.min(length, b.length);
        String date = Frames.date(day);
        for (int p = 0; p + 12 <= end; ) {
            int slots = Frames.u16(b, p + 10);
            // Packed curves hold 4 slots per byte, rounded up: 10 slots need (10+3)/4 = 3 bytes.
            int bytes = precision ? slots : (slots + 3) / 4;
            // A segment whose curve would run past the useful byte count ends parsing for the day.
            if (p + 12 + bytes > end) {
                break;
            }
            StringBuilder line = new StringBuilder(slots);
            for (int i = 0; i < slots; i++) {
                // Slot i sits in byte i/4 at bit 2*(i%4), so slot 5 is bits 2-3 of the second
                // curve byte, with a value from 0 to 3.
                line.append(precision ? u(b, p + 12 + i) : u(b, p + 12 + i / 4) >> (i % 4 * 2) & 3);
            }
            listener.onSleepDataChange(date, new SleepData(date, time(b, p), time(b, p + 2), Frames.u16(b, p + 4), Frames.u16(b, p + 6), u(b, p + 8), u(b, p + 9), line.toString()));
            p += 12 + bytes;
        }
    }

    private static String time(byte[] b, int p) {
        return String.format(Locale.ROOT, "%02d:%02d", u(b, p), u(b, p + 1));
    }

    @Override
    void progress(float progress) {
        listener.onSleepProgress(progress);
    }

    @Override
    void complete() {
        listener.onReadSleepComplete();
    }
}
