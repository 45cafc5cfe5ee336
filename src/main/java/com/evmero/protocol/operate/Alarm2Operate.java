/*
 * Drives the new-style alarm exchange and keeps the local alarm store in step with device replies.
 * readAlarm2 records the pre-read list and clears the seen ids. handleData then takes one frame
 * per alarm, reporting each to the read listener and collecting its id, and after the last frame
 * removes stale alarms. setAlarm2 and deleteAlarm2 keep the alarm in pending so the matching reply
 * can apply it. A new call overwrites these fields, so starting a second operation before the
 * first reply replaces the first one's state.
 */
package com.evmero.protocol.operate;

import android.content.Context;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.IAlarm2DataListListener;
import com.evmero.protocol.listener.data.IAlarm2DataReadListener;
import com.evmero.protocol.model.datas.AlarmData2;
import com.evmero.protocol.model.enums.EMultiAlarmOprate;
import com.evmero.protocol.model.settings.Alarm2Setting;
import com.evmero.protocol.util.Alarm2Store;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 新版闹钟（"multi_alarm_oprate"）。帧：{命令, 类型, 结果或条数, 序号, id, 时, 分, 星期位, 场景, 开关}。
 * 类型 2 读取：设备每个闹钟一帧（没有闹钟时 {命令, 2, 0, 0}），序号（从 1 起）等于条数的是最后一帧；
 * 1 设置、3 删除（只带 id）：设备回 {命令, 类型, 结果, 0, id}。本地列表（Alarm2Store）随设备的应答更新。
 */
public class Alarm2Operate extends AbstractBleOperate {
    /**
     * Type byte for removal; together with SET and READ it is compared against byte 1 of each
     * reply.
     */
    static final int DELETE = 3;
    private IAlarm2DataReadListener readListener;
    /**
     * Replaced, not copied, on each readAlarm2, and walked once the last read frame arrives;
     * readIds gathers the ids seen in between.
     */
    private List<Alarm2Setting> readBefore = new ArrayList<>();
    private final Set<Integer> readIds = new HashSet<>();
    /**
     * Holds the alarm of the last set or delete until its reply arrives; handleData ignores write
     * replies while this is null.
     */
    private Alarm2Setting pending;

    /**
     * alarms is the local list before the read: those the device no longer holds are dropped from it.
     * Each alarm the device reports goes to listener, which keeps it.
     */
    @Override
    public void readAlarm2(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, List<Alarm2Setting> alarms, IAlarm2DataReadListener listener) {
        readListener = listener;
        readBefore = alarms;
        readIds.clear();
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.MULTI_ALARM_OPRATE, READ);
    }

    @Override
    public void setAlarm2(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, Alarm2Setting alarm) {
        pending = alarm;
        send(alarmFrame(SET, alarm), mBluetoothClient, mac, response);
    }

    @Override
    public void deleteAlarm2(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, Alarm2Setting alarm) {
        pending = alarm;
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.MULTI_ALARM_OPRATE, DELETE, 0, 0, alarm.getAlarmId());
    }

    public void handleData(String mac, Context context, IAlarm2DataListListener listener, byte[] v) {
        Alarm2Store store = Alarm2Store.getInstance(context);
        EMultiAlarmOprate result;
        int type = u(v, 1);
        if (type == READ) {
            // A positive count at byte 2 means this frame carries an alarm. A zero count is the
            // empty reply, which falls through to finish the read.
            if (u(v, 2) > 0) {
                Alarm2Setting alarm = new Alarm2Setting(u(v, 5), u(v, 6), u(v, 7), u(v, 8), u(v, 9) == 1);
                mark(alarm, mac, u(v, 4));
                readIds.add(alarm.getAlarmId());
                if (readListener != null) {
                    readListener.onAlarmDataChangeListener(alarm);
                }
            }
            // Byte 3 is this frame's sequence number, and the stale-alarm sweep waits until it
            // reaches the count. With 3 alarms, frames 1 and 2 return here and frame 3 continues;
            // for the empty reply, 0 < 0 is false, so the read finishes at once.
            if (u(v, 3) < u(v, 2)) {
                return;
            }
            // Example: with pre-read ids 1, 2 and 5 and reported ids 1 and 5, only alarm 2 is
            // deleted; an empty reply deletes all of them.
            for (Alarm2Setting old : readBefore) {
                if (!readIds.contains(old.getAlarmId())) {
                    store.deleteAlarm(old);
                }
            }
            result = EMultiAlarmOprate.READ_SUCCESS;
        } else if ((type == SET || type == DELETE) && pending != null) {
            boolean done = ok(v);
            if (done && type == SET) {
                store.updateAlarm(pending);
            } else if (done) {
                store.deleteAlarm(pending);
            }
            result = writeResult(type, done);
            // Cleared so that a repeated reply cannot apply the same alarm twice.
            pending = null;
        } else {
            return;
        }
        // Every handled reply ends here with the store's current list for this mac, read after the
        // store change above.
        listener.onAlarmDataChangeListListener(new AlarmData2(result, store.getAlarmList(mac)));
    }

    /** What a set or delete reply means for the caller. */
    static EMultiAlarmOprate writeResult(int type, boolean done) {
        return type == SET ? (done ? EMultiAlarmOprate.SETTING_SUCCESS : EMultiAlarmOprate.SETTING_FAIL)
                : (done ? EMultiAlarmOprate.DELETE_SUCCESS : EMultiAlarmOprate.DELETE_FAIL);
    }

    /**
     * Set frame layout: the result and sequence slots are 0, then id, hour, minute, week bits,
     * scene, and 1 or 0 for open.
     */
    static byte[] alarmFrame(int type, Alarm2Setting a) {
        return frame(BleCommandNames.MULTI_ALARM_OPRATE, type, 0, 0, a.getAlarmId(), a.getHour(), a.getMinute(), a.getWeek(), a.getScene(), a.isOpen() ? 1 : 0);
    }

    /**
     * The id, address and flag a device-reported alarm is kept under.
     */
    static void mark(Alarm2Setting alarm, String mac, int id) {
        alarm.setAlarmId(id);
        alarm.setBluetoothAddress(mac);
        // The flag joins address and id with a dash; address ab with id 4 gives ab-4.
        alarm.setMAFlag(mac + "-" + id);
    }
}
