package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.enums.EPwdStatus;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 解析密码验证的应答帧：{命令, 1, 状态(0 失败, 1 成功, 2 成功且已设时间), 设备号（2 字节，小端）, 版本 3 字节, 测试版本 4 字节,
 * 密码 4 字节}
 */
public class PwdDataParser {

    /**
     * null for any frame that is not a password reply or is too short to carry the versions.
     */
    public PwdData parse(byte[] data) {
        if (data == null || data.length < 16 || data[0] != BleCommandNames.PWD_COMFIRM_OPRATE) {
            return null;
        }
        int state = data[2];
        EPwdStatus status = state == 1 ? EPwdStatus.CHECK_SUCCESS : state == 2 ? EPwdStatus.CHECK_AND_TIME_SUCCESS : EPwdStatus.CHECK_FAIL;
        int number = Frames.u16(data, 3);
        String version = String.format(Locale.ROOT, "%02d.%02d.%02d", data[5] & 0xFF, data[6] & 0xFF, data[7] & 0xFF);
        String testVersion = String.format(Locale.ROOT, "%02d.%02d.%02d.%02d", data[8] & 0xFF, data[9] & 0xFF, data[10] & 0xFF, data[11] & 0xFF);
        return new PwdData(status, number, version, testVersion, password(data, 12));
    }

    /**
     * The up to 4 ASCII characters at offset, zero padded.
     */
    static String password(byte[] data, int offset) {
        int end = offset;
        while (end < offset + 4 && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.US_ASCII);
    }
}
