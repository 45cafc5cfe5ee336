/*
 * Base class for multi-frame reads. request arms the reader and sends the request frame.
 * handleData then takes each incoming frame, tracking the open unit, its expected record count and
 * how many units are done. Subclasses decode each record, and the records of a unit are gathered
 * and handed to deliver when the unit ends. All of this state lives on the instance, so a new
 * request restarts it.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.listener.data.IOriginProgressListener;
import com.evmero.protocol.model.settings.ReadOriginSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 分包读取的数据流（睡眠、原始数据、体温、血氧、HRV、RR与运动记录），按单元（一天或一段运动）组织：
 * 请求{命令, 1, 起始天, 起始位置(2), 天数, 标志}；设备对每个单元先发{命令, 2, 单元, 条数(2), 单元信息...}，
 * 再逐条发{命令, 3, 单元, 序号(2，从1起), 数据...}，序号到条数即该单元结束，条数为0的单元立即结束；
 * 所有单元结束或设备发{命令, 4}（没有更多数据）即读取完成。不属于当前单元、或短于5字节的帧被丢弃。
 * 每条数据由子类解析为 T，单元结束时整单元交给子类；进度与完成默认按 IOriginProgressListener 回调，子类可改。
 */
public abstract class StreamOperate<L, T> extends AbstractBleOperate {
    /**
     * Sub-types: the app's request, a unit header, one record, and "no more data".
     */
    static final int REQUEST = 1, UNIT = 2, RECORD = 3, END = 4;
    /**
     * The most recent listener passed to handleData; the subclasses' deliver methods use it.
     */
    protected L listener;
    /**
     * True from request until finish; frames outside that window are ignored.
     */
    private boolean reading;
    /** 本次读取的单元数与已读完的单元数 */
    int units, done;
    /**
     * unit is -1 while no unit is open, so record frames are dropped until a header arrives; count
     * is the header's record total.
     */
    private int unit = -1, count;
    /**
     * Records decoded for the open unit; cleared by each new header.
     */
    private final List<T> records = new ArrayList<>();

    void request(BluetoothClient client, String mac, BleWriteResponse response, byte command, int fromDay, int position, int units, int flags) {
        // The value is raised to at least 1, so progress never divides by zero; for example, 0 or
        // -2 becomes 1.
        this.units = Math.max(1, units);
        done = 0;
        unit = -1;
        reading = true;
        // The second position argument carries the high byte of the position.
        sendFrame(client, mac, response, command, REQUEST, fromDay, position, position >> 8, this.units, flags);
    }

    /** Reads the days a ReadOriginSetting names, from its day and position on. */
    void request(BluetoothClient client, String mac, BleWriteResponse response, byte command, ReadOriginSetting s, int flags) {
        // The day count comes from days, and request floors it at 1.
        request(client, mac, response, command, s.getDay(), s.getPosition(), days(s.getDay(), s.isOnlyReadOneDay(), s.getWatchDay()), flags);
    }

    /** 要读的天数：只读一天为1，否则从起始天读到手表保存的最后一天 */
    static int days(int day, boolean onlyOneDay, int watchDay) {
        // For example, day 0 with watchDay 3 reads 3 days; equal days give 0, which request raises
        // to 1.
        return onlyOneDay ? 1 : watchDay - day;
    }

    public void handleData(byte[] v, L listener) {
        // The listener is stored before the reading check, so later callbacks use whichever one
        // came with the latest frame.
        this.listener = listener;
        if (!reading || v.length < 2) {
            return;
        }
        // END finishes the read even when units remain unread.
        if (v[1] == END) {
            finish();
        } else if (v.length >= 5 && v[1] == UNIT) {
            unit = v[2] & 0xFF;
            count = Frames.u16(v, 3);
            // A header that arrives while a unit is still open discards that unit's records.
            records.clear();
            onUnitStart(unit, v);
            // An empty unit ends at once and still counts toward done.
            if (count == 0) {
                unitEnd();
            }
        } else if (v.length >= 5 && v[1] == RECORD && (v[2] & 0xFF) == unit) {
            int position = Frames.u16(v, 3);
            onRecord(unit, v);
            // Positions start at 1, so reaching count closes the unit. Otherwise progress is
            // fractional: with done 1, units 4, position 5 and count 10, it is (1 + 0.5) / 4 =
            // 0.375.
            if (position >= count) {
                unitEnd();
            } else {
                progress((done + position / (float) count) / units);
            }
        }
    }

    private void unitEnd() {
        onUnitEnd(unit);
        unit = -1;
        done++;
        progress(Math.min(1f, done / (float) units));
        // Once every requested unit is read, the read completes without waiting for END.
        if (done >= units) {
            finish();
        }
    }

    private void finish() {
        // reading is cleared before complete(), so any frame that arrives after completion is
        // ignored.
        reading = false;
        complete();
    }

    void onUnitStart(int unit, byte[] v) {
        // Reports the unit, its date, its 1-based ordinal and the total; for example, the first
        // unit of 3 gives 1 of 3.
        if (listener instanceof IOriginProgressListener) {
            ((IOriginProgressListener) listener).onReadOriginProgressDetail(unit, Frames.date(unit), done + 1, units);
        }
    }

    T onRecord(int unit, byte[] v) {
        T record = decode(unit, v);
        // A null decode is not kept.
        if (record != null) {
            records.add(record);
        }
        return record;
    }

    /** 解析一条数据帧（数据从第5字节起），不完整的帧返回null */
    abstract T decode(int unit, byte[] v);

    void onUnitEnd(int unit) {
        // A copy is delivered, so the next header's clear() doesn't empty the list the subscriber
        // holds.
        deliver(unit, new ArrayList<>(records));
    }

    /** 一个单元读完 */
    abstract void deliver(int unit, List<T> records);

    /**
     * The default reports progress only to an IOriginProgressListener; other listener types get
     * nothing unless a subclass overrides this.
     */
    void progress(float progress) {
        if (listener instanceof IOriginProgressListener) {
            ((IOriginProgressListener) listener).onReadOriginProgress(progress);
        }
    }

    /**
     * Called once per read, from finish.
     */
    void complete() {
        if (listener instanceof IOriginProgressListener) {
            ((IOriginProgressListener) listener).onReadOriginComplete();
        }
    }
}
