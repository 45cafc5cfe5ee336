/*
 * Keeps the watch's text alarms and the local TextAlarmStore in step. A write sends an alarm frame
 * followed by its UTF-8 text, and holds the alarm as pending until the watch answers; then the
 * store is updated and the listener gets the new list. A read remembers the alarms known
 * beforehand and rebuilds each reported alarm from its header and text frames. After the last
 * alarm, it deletes stored alarms the watch did not report.
 */
package com.evmero.protocol.operate;

import android.content.Context;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.ITextAlarmDataListener;
import com.evmero.protocol.listener.data.ITextAlarmDataReadListener;
import com.evmero.protocol.model.datas.TextAlarmData;
import com.evmero.protocol.model.enums.EMultiAlarmOprate;
import com.evmero.protocol.model.settings.TextAlarm2Setting;
import com.evmero.protocol.util.TextAlarmStore;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 文字闹钟（"multi_alarm_oprate"，设备支持文字闹钟时）。闹钟帧同新版闹钟（Alarm2Operate），另在第 10 字节带文字的字节数，
 * 写入时第 3 字节为方式（2 添加、-1 修改）；文字随后以 {命令, 4, 帧数, 序号, 16 字节 UTF-8} 分帧。读取时设备每个闹钟发一个
 * 闹钟帧和它的文字帧；设置、删除的应答与新版闹钟相同。本地列表（TextAlarmStore）随设备的应答更新。
 */
public class TextAlarmOperate extends AbstractBleOperate {
    /**
     * Sub-type of the text frames.
     */
    static final int CONTENT = 4;
    /**
     * Gets each alarm as soon as it has been read.
     */
    private ITextAlarmDataReadListener readListener;
    /**
     * Alarms known before the read; those whose id the watch does not report are deleted from the
     * store when the read ends.
     */
    private List<TextAlarm2Setting> readBefore = new ArrayList<>();
    private final Set<Integer> readIds = new HashSet<>();
    /**
     * Only one write is tracked, so a second add or delete before the reply replaces the first.
     */
    private TextAlarm2Setting pending;
    /** The alarm frame whose text is arriving, and that text. */
    private byte[] header;
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();

    @Override
    public void readTextAlarms(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, List<TextAlarm2Setting> alarms, ITextAlarmDataReadListener listener) {
        readListener = listener;
        readBefore = alarms;
        // Forgets ids from any earlier read, and any alarm left half-received.
        readIds.clear();
        header = null;
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.MULTI_ALARM_OPRATE, READ);
    }

    /**
     * mode 2 adds the alarm, -1 changes the one with its id.
     */
    @Override
    public void addTextAlarm(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TextAlarm2Setting alarm, byte mode) {
        pending = alarm;
        // frame[10] holds the byte length, not the character count; for example, 4 three-byte
        // characters give 12.
        byte[] content = alarm.getContent().getBytes(StandardCharsets.UTF_8);
        byte[] frame = Alarm2Operate.alarmFrame(SET, alarm);
        // mode replaces byte 3 of the regular alarm frame.
        frame[3] = mode;
        frame[10] = (byte) content.length;
        send(frame, mBluetoothClient, mac, response);
        // The text follows the alarm frame; sendText splits it into frames.
        sendText(mBluetoothClient, mac, response, BleCommandNames.MULTI_ALARM_OPRATE, CONTENT, content);
    }

    @Override
    public void deleteTextAlarm(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TextAlarm2Setting alarm) {
        pending = alarm;
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.MULTI_ALARM_OPRATE, Alarm2Operate.DELETE, 0, 0, alarm.getAlarmId());
    }

    public void handleData(String mac, Context context, ITextAlarmDataListener listener, byte[] v) {
        TextAlarmStore store = TextAlarmStore.getInstance(context);
        int type = u(v, 1);
        // Handled as a write reply only while a write is pending.
        if ((type == SET || type == Alarm2Operate.DELETE) && pending != null) {
            boolean done = ok(v);
            // On success, SET updates the stored copy and DELETE removes it. On failure the store
            // is unchanged, but the listener is told either way.
            if (done && type == SET) {
                store.updateAlarm(pending);
            } else if (done) {
                store.deleteAlarm(pending);
            }
            pending = null;
            listener.onAlarmDataChangeListListener(new TextAlarmData(Alarm2Operate.writeResult(type, done), store.getTextAlarmList(mac)));
            return;
        }
        if (type == READ) {
            header = v;
            text.reset();
            // A header with alarms (byte 2 > 0) and text (byte 10 > 0) waits for its text frames.
            // A header with no text, or reporting zero alarms, completes now.
            if (u(v, 2) > 0 && u(v, 10) > 0) {
                return;
            }
        } else if (type == CONTENT && header != null) {
            // Takes up to 16 bytes from byte 4, fewer if the frame is short; for example, a
            // 12-byte frame adds 8.
            text.write(v, 4, Math.max(0, Math.min(16, v.length - 4)));
            // Waits until as many bytes have come as the header's length byte says.
            if (text.size() < u(header, 10)) {
                return;
            }
        } else {
            return;
        }
        // One alarm of a read is complete.
        byte[] h = header;
        if (u(h, 2) > 0) {
            // The text is cut at the declared length, dropping padding in the last frame.
            String content = new String(text.toByteArray(), 0, u(h, 10), StandardCharsets.UTF_8);
            // Bytes 5 to 8 and the flag at byte 9 (true only when 1) fill the alarm.
            TextAlarm2Setting alarm = new TextAlarm2Setting(u(h, 5), u(h, 6), u(h, 7), u(h, 8), u(h, 9) == 1, content);
            Alarm2Operate.mark(alarm, mac, u(h, 4));
            // An id seen in this read keeps that alarm out of the cleanup below.
            readIds.add(alarm.getAlarmId());
            store.updateAlarm(alarm);
            if (readListener != null) {
                readListener.onAlarmDataChangeListener(alarm);
            }
        }
        // Byte 3 is the alarm's position and byte 2 the total; for example, 2 of 3 waits for the
        // next alarm.
        if (u(h, 3) < u(h, 2)) {
            return;
        }
        header = null;
        // If the watch reports zero alarms, every alarm in readBefore is deleted.
        for (TextAlarm2Setting old : readBefore) {
            if (!readIds.contains(old.getAlarmId())) {
                store.deleteAlarm(old);
            }
        }
        listener.onAlarmDataChangeListListener(new TextAlarmData(EMultiAlarmOprate.READ_SUCCESS, store.getTextAlarmList(mac)));
    }
}
