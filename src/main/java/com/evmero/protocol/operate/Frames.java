/*
 * Little-endian readers, the START and STOP sub-type values, time and date helpers, and a CRC-16
 * shared by the operate classes in this package.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.model.datas.TimeData;

import java.util.Calendar;
import java.util.Locale;

/**
 * 帧解析的补充（拼帧用 AbstractBleOperate.frame）：多字节数值为小端序
 */
final class Frames {
    /** 开始与结束测量的子类型；测量中的数据帧沿用 START */
    static final int START = 1;
    static final int STOP = 2;
    private Frames() {
    }

    static int u16(byte[] v, int i) {
        // The low byte comes first: bytes 34 12 read as 0x1234.
        return (v[i] & 0xFF) | (v[i + 1] & 0xFF) << 8;
    }

    static long u32(byte[] v, int i) {
        // The high half is widened to long before shifting, so a top bit of 1 gives a positive
        // value up to 0xFFFFFFFF rather than a negative int.
        return u16(v, i) | (long) u16(v, i + 2) << 16;
    }

    /** 从 off 起的 n 个16位数（signed 为有符号），超出帧长的部分舍去 */
    static int[] words(byte[] v, int off, int n, boolean signed) {
        // The count is clamped to the complete byte pairs after off and never goes below zero, so
        // an off past the end gives an empty array.
        int[] out = new int[Math.max(0, Math.min(n, (v.length - off) / 2))];
        for (int i = 0; i < out.length; i++) {
            // The short cast sign-extends: FF FF gives -1 when signed and 65535 otherwise.
            out[i] = signed ? (short) u16(v, off + 2 * i) : u16(v, off + 2 * i);
        }
        return out;
    }

    /** 年(减2000)、月、日、时、分、秒 */
    static int[] time(TimeData t) {
        return new int[]{t.getYear() - 2000, t.getMonth(), t.getDay(), t.getHour(), t.getMinute(), t.getSecond()};
    }

    /** 今天往前 dayOffset 天的日期，yyyy-MM-dd */
    static String date(int dayOffset) {
        Calendar c = Calendar.getInstance();
        // add rolls back across month and year boundaries; for example, one day before March 1 is
        // the last day of February.
        c.add(Calendar.DAY_OF_MONTH, -dayOffset);
        // Calendar months start at 0, hence the +1.
        return String.format(Locale.ROOT, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** CRC-16/CCITT-FALSE（多项式0x1021，初值0xFFFF） */
    static int crc16(byte[] data, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                // Each data bit is shifted out from the top, and the polynomial is XORed in when
                // that bit was 1. Bits pushed above 16 are discarded by the final mask.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
