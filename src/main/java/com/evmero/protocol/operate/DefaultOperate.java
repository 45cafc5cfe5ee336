/*
 * Reads and writes up to MAX alarms and decodes alarm replies for an IAlarmDataListener. setAlarms
 * packs each alarm into three bytes after the count byte, and the reply parser walks the same
 * layout.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IAlarmDataListener;
import com.evmero.protocol.model.settings.AlarmSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟（版本一，"alarm_oprate"），也是未知操作名的默认操作。帧：{命令, 1 设置/2 读取, 结果, 个数, 每个闹钟 时, 分, 开关}，
 * 最多 MAX 个。
 */
public class DefaultOperate extends AbstractBleOperate {
    static final int MAX = 5;

    @Override
    public void readAlarm(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.ALARM_OPRATE, READ);
    }

    @Override
    public void setAlarms(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, List<AlarmSetting> alarms) {
        // Alarms beyond MAX are dropped, and the count byte carries the trimmed number.
        int n = Math.min(MAX, alarms.size());
        byte[] frame = frame(BleCommandNames.ALARM_OPRATE, SET, 0, n);
        for (int i = 0; i < n; i++) {
            AlarmSetting a = alarms.get(i);
            // Alarm i occupies bytes 4 + 3i to 6 + 3i, so five alarms reach byte 18 and the array
            // from frame must be at least 19 bytes long.
            frame[4 + 3 * i] = (byte) a.getHour();
            frame[5 + 3 * i] = (byte) a.getMinute();
            frame[6 + 3 * i] = (byte) (a.isOpen() ? 1 : 0);
        }
        send(frame, mBluetoothClient, mac, response);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The command-byte check keeps frames of other commands, which can arrive here because
        // this is the default operate, from being read as alarms.
        if (!(listener instanceof IAlarmDataListener) || v[0] != BleCommandNames.ALARM_OPRATE) {
            return;
        }
        List<AlarmSetting> alarms = new ArrayList<>();
        // The count sent by the device is also capped at MAX.
        for (int i = 0; i < Math.min(MAX, u(v, 3)); i++) {
            alarms.add(new AlarmSetting(u(v, 4 + 3 * i), u(v, 5 + 3 * i), u(v, 6 + 3 * i) == 1));
        }
        ((IAlarmDataListener) listener).onAlarmDataChange(ok(v), alarms);
    }
}
