/*
 * Serves five features over one command, chosen by the sub-type byte: app-set coordinates,
 * chanting count, Kaaba switch, GPS reporting, and the device asking the app for coordinates.
 * position builds outgoing coordinates as signed micro-degrees, four little-endian bytes each, and
 * degrees converts incoming ones back. processBytesWithListener acts on a reply only when the
 * listener implements the interface for its sub-type, so a mismatched listener is ignored.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IAppReportGpsDataListener;
import com.evmero.protocol.listener.data.IChantingDataListener;
import com.evmero.protocol.listener.data.IGpsLatLonDataListener;
import com.evmero.protocol.listener.data.IKaaBaDataListener;
import com.evmero.protocol.listener.data.IReportGpsDataListener;
import com.evmero.protocol.model.settings.ChantingSetting;
import com.evmero.protocol.model.settings.GpsLatLongSetting;
import com.evmero.protocol.model.settings.GpsLatLongSettingFromApp;
import com.evmero.protocol.model.settings.KaabaSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 经纬度、诵经、克尔白与 GPS 上报，第 1 字节区分：
 * 1 经纬度 {命令, 1, 结果, 纬度, 经度}（各 4 字节，度×10^6，小端）；2 诵经计数 {命令, 2, 结果, 年-2000, 月, 日, 计数（2 字节）}；
 * 3 克尔白 {命令, 3, 结果, 开关}；4 GPS 上报 {命令, 4, 1, 开关} 或设备上报位置 {命令, 4, 2, 纬度, 经度}；
 * 5 设备要求 app 下发经纬度 {命令, 5}，app 以 {命令, 5, 0, 纬度, 经度} 回答。
 */
public class GpsLatLonOperate extends AbstractBleOperate {
    static final int GPS = 1, CHANTING = 2, KAABA = 3, REPORT_GPS = 4, APP_GPS = 5;
    static final int REPORT_SWITCH = 1, REPORT_POSITION = 2;

    @Override
    public void setGpsLatLong(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, GpsLatLongSetting s) {
        // The flag 0 fills the result position.
        send(position(GPS, 0, s), mBluetoothClient, mac, response);
    }

    @Override
    public void setGpsLatLongFromApp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, GpsLatLongSettingFromApp s) {
        // Same layout as setGpsLatLong but with sub-type APP_GPS; it serves as the reply to the
        // device request that processBytesWithListener forwards to IAppReportGpsDataListener.
        send(position(APP_GPS, 0, s), mBluetoothClient, mac, response);
    }

    @Override
    public void setChanting(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ChantingSetting s) {
        // Only the date is sent; the two-byte count appears only in replies, in bytes 6 and 7.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.GPS_LAT_LON_OPRATE, CHANTING, 0, s.getYear() - 2000, s.getMonth(), s.getDay());
    }

    @Override
    public void setKaaba(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, KaabaSetting s) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.GPS_LAT_LON_OPRATE, KAABA, 0, s.isOpen() ? 1 : 0);
    }

    /**
     * GPS 上报开关
     */
    @Override
    public void setSwitchState(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean enable) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.GPS_LAT_LON_OPRATE, REPORT_GPS, REPORT_SWITCH, enable ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The sub-type in byte 1 selects both the decoding and the listener interface that must
        // match.
        int type = u(v, 1);
        if (type == GPS && listener instanceof IGpsLatLonDataListener) {
            ((IGpsLatLonDataListener) listener).onGpsLatLonDataChange(ok(v));
        } else if (type == CHANTING && listener instanceof IChantingDataListener) {
            ((IChantingDataListener) listener).onChantingDataChange(2000 + u(v, 3), u(v, 4), u(v, 5), u(v, 6) | u(v, 7) << 8);
        } else if (type == KAABA && listener instanceof IKaaBaDataListener) {
            ((IKaaBaDataListener) listener).onKaabaDataChange(ok(v), u(v, 3) == 1);
        } else if (type == REPORT_GPS && listener instanceof IReportGpsDataListener) {
            IReportGpsDataListener l = (IReportGpsDataListener) listener;
            // Byte 2 separates a switch echo from a position report; any other value produces no
            // callback.
            if (u(v, 2) == REPORT_SWITCH) {
                l.onReportGpsSwitch(u(v, 3) == 1);
            } else if (u(v, 2) == REPORT_POSITION) {
                // Latitude is in bytes 3 to 6 and longitude in bytes 7 to 10, mirroring position.
                l.onReportGpsData(degrees(v, 3), degrees(v, 7));
            }
        } else if (type == APP_GPS && listener instanceof IAppReportGpsDataListener) {
            ((IAppReportGpsDataListener) listener).onRequestAppReportGps();
        }
    }

    private static byte[] position(int type, int flag, GpsLatLongSetting s) {
        // Rounding gives the nearest micro-degree; for example, 22.5431 becomes 22543100. South or
        // west values stay negative, so the shifts carry the sign into the upper bytes, and
        // -0.000001 goes out as FF FF FF FF.
        int lat = (int) Math.round(s.getLatitude() * 1e6), lon = (int) Math.round(s.getLongitude() * 1e6);
        return frame(BleCommandNames.GPS_LAT_LON_OPRATE, type, flag, lat, lat >> 8, lat >> 16, lat >> 24, lon, lon >> 8, lon >> 16, lon >> 24);
    }

    private static double degrees(byte[] v, int i) {
        // Byte i+3 lands in the top eight bits of the int, so the sign survives before the
        // division by a million, undoing position's scaling.
        return (u(v, i) | u(v, i + 1) << 8 | u(v, i + 2) << 16 | u(v, i + 3) << 24) / 1e6;
    }
}
