/*
 * Builds the password-check frame, which also carries the hour format and optionally the current
 * time, and passes caller bytes through unchanged. Replies are parsed by PwdDataParser; a parsed
 * reply has its device number stored in shared preferences before the listener hears of it.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IPwdDataListener;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.settings.DeviceTimeSetting;
import com.evmero.protocol.shareprence.VpSpSaveUtil;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.nio.charset.StandardCharsets;

/**
 * 密码验证（"pwd_comfirm_oprate"）与原始指令。验证帧：{命令, 1, 0, 密码 4 字节(ASCII), 24小时制, 带时间, 年-2000, 月, 日,
 * 时, 分, 秒}；应答见 PwdDataParser。
 */
public class PwdConfirmOperate extends AbstractBleOperate {

    @Override
    public void verifyPassword(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, String password, boolean is24Hour, DeviceTimeSetting time) {
        byte[] frame = frame(BleCommandNames.PWD_COMFIRM_OPRATE, SET);
        putPassword(frame, password);
        // Byte 7 is written even when no time is given, so the hour format is always sent.
        frame[7] = (byte) (is24Hour ? 1 : 0);
        if (time != null) {
            // The leading 1 is the has-time byte at offset 8, followed at 9-14 by the year minus
            // 2000, month, day, hour, minute and second.
            int[] t = {1, time.getYear() - 2000, time.getMonth(), time.getDay(), time.getHour(), time.getMinute(), time.getSecond()};
            for (int i = 0; i < t.length; i++) {
                frame[8 + i] = (byte) t[i];
            }
        }
        send(frame, mBluetoothClient, mac, response);
    }

    /**
     * 原样发送调用者给的指令
     */
    @Override
    public void sendBytes(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, byte[] data) {
        send(data, mBluetoothClient, mac, response);
    }

    /**
     * The device number is kept for the feature checks before the listener hears of it.
     */
    @Override
    public void processBytesWithListener(byte[] value, IListener listener) {
        PwdData pwdData = new PwdDataParser().parse(value);
        // A null result means the frame is too short or is not a password reply, so neither
        // storage nor the listener is touched.
        if (pwdData == null) {
            return;
        }
        // Without a context the number is not stored, but the listener is still told.
        if (mContext != null) {
            VpSpSaveUtil.getVpSpVariInstance(mContext).saveString(VpSpSaveUtil.DEVICE_NUMBER, String.valueOf(pwdData.getDeviceNumber()));
        }
        if (listener instanceof IPwdDataListener) {
            ((IPwdDataListener) listener).onPwdDataChange(pwdData);
        }
    }

    /**
     * Up to 4 ASCII characters at bytes 3-6.
     */
    static void putPassword(byte[] frame, String password) {
        byte[] pwd = password.getBytes(StandardCharsets.US_ASCII);
        // Passwords longer than 4 bytes are cut to 4; shorter ones leave the remainder of bytes
        // 3-6 as frame() built them.
        System.arraycopy(pwd, 0, frame, 3, Math.min(4, pwd.length));
    }
}
