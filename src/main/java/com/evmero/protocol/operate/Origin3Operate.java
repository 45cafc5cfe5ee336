/*
 * Reads five-minute origin records for protocol versions 3 and 5, asking the watch for blood
 * oxygen and HRV only when requested, and decodes them with OriginOperate's shared decoder. The
 * request flags are kept in a field so that decode reads the same optional columns the request
 * asked for.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.IOriginData3Listener;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.settings.ReadOriginSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.List;

/**
 * 原始数据（协议版本3/5）：帧同 OriginOperate，请求标志决定是否返回血氧与HRV；每天读完给出当天全部数据与半小时汇总
 */
public class Origin3Operate extends StreamOperate<IOriginData3Listener, OriginData> {
    private int flags;

    public void readOriginData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ReadOriginSetting s, boolean returnSpo2h, boolean returnHrv) {
        // Both options true gives 1 | 2 = 3; both false gives 0, so bytes 18 and 19 are then
        // decoded as 0.
        flags = (returnSpo2h ? OriginOperate.FLAG_SPO2H : 0) | (returnHrv ? OriginOperate.FLAG_HRV : 0);
        request(mBluetoothClient, mac, response, BleCommandNames.ORIGAL_DF_OPRATE, s, flags);
    }

    @Override
    OriginData decode(int day, byte[] v) {
        return OriginOperate.decode(day, v, flags);
    }

    @Override
    void deliver(int day, List<OriginData> records) {
        listener.onOriginFiveMinuteListDataChange(records);
        // Each finished day produces two callbacks, the raw list and its half-hour summary, with
        // both dated from the same day index.
        listener.onOriginHalfHourDataChange(OriginOperate.halfHour(Frames.date(day), records));
    }
}
