/*
 * Requests one day's auto-detected raw records and routes three kinds of device frames by byte 1.
 * readAutoDetectData stores the listener that handler then feeds record by record until the
 * sequence reaches the count. Device-control and music frames are dispatched through the static
 * control and music switches to listeners supplied with each call.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.data.IAutoDetectOriginDataListener;
import com.evmero.protocol.listener.data.IDeviceControlPhoneModelState;
import com.evmero.protocol.listener.data.IMusicControlListener;
import com.evmero.protocol.model.datas.TimeData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 自定义协议数据（"custom_protocol_data_oprate"），第 1 字节区分：
 * 1 设备控制 {命令, 1, 控制码, 参数}：1 挂断、2 静音、3 SOS、4 进入 PTT、5 退出 PTT、6 敲击（参数为次数）；
 * 2 音乐控制 {命令, 2, 音乐码}（见 music）；
 * 3 自动检测原始数据（S22）：请求 {命令, 3, 0, 年-2000, 月, 日}，设备每条记录一帧
 * {命令, 3, 条数, 序号, 时, 分, 心率, 高压, 低压, 血氧}，没有记录时 {命令, 3, 0}。
 */
public class CustomProtocolOperate extends AbstractBleOperate {
    static final int CONTROL = 1, MUSIC = 2, AUTO_DETECT = 3;
    /**
     * The listener is kept after a read completes, so later AUTO_DETECT frames still reach the
     * last requester.
     */
    private IAutoDetectOriginDataListener originListener;

    @Override
    public void readAutoDetectData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TimeData day, IAutoDetectOriginDataListener listener) {
        originListener = listener;
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.CUSTOM_PROTOCOL_DATA_OPRATE, AUTO_DETECT, 0, day.getYear() - 2000, day.getMonth(), day.getDay());
    }

    /**
     * 自动检测原始数据的应答
     */
    @Override
    public void handler(byte[] v) {
        if (u(v, 1) != AUTO_DETECT || originListener == null) {
            return;
        }
        // Every frame carries the total count, and when the count is 0 no record is passed on.
        int total = u(v, 2);
        if (total > 0) {
            originListener.onAutoDetectOriginData(u(v, 4), u(v, 5), u(v, 6), u(v, 7), u(v, 8), u(v, 9));
        }
        // Completion fires on the first frame whose sequence byte reaches the count. With 3
        // records, the frame numbered 3 delivers its record and then triggers onReadComplete.
        if (u(v, 3) >= total) {
            originListener.onReadComplete();
        }
    }

    public void handleDeviceControl(byte[] v, IDeviceControlPhoneModelState listener) {
        if (u(v, 1) == CONTROL) {
            control(u(v, 2), u(v, 3), listener);
        } else if (u(v, 1) == MUSIC) {
            music(u(v, 2), listener);
        }
    }

    public void handleMusicControl(byte[] v, IMusicControlListener listener) {
        if (u(v, 1) == MUSIC) {
            music(u(v, 2), listener);
        }
    }

    static void control(int code, int arg, IDeviceControlPhoneModelState l) {
        // Unknown codes are ignored, and arg is used only by code 6, as the tap count.
        switch (code) {
            case 1: l.rejectPhone(); break;
            case 2: l.cliencePhone(); break;
            case 3: l.sos(); break;
            case 4: l.inPttModel(); break;
            case 5: l.outPttModel(); break;
            case 6: l.knocknotify(arg); break;
            default: break;
        }
    }

    /**
     * 音乐码：1 播放、2 暂停、3 播放/暂停、4 下一首、5 上一首、6 音量加、7 音量减、8 操作成功、9 操作失败
     */
    static void music(int code, IMusicControlListener l) {
        // Unknown music codes, including 0, fall through to default and do nothing.
        switch (code) {
            case 1: l.playMusic(); break;
            case 2: l.pauseMusic(); break;
            case 3: l.pauseAndPlayMusic(); break;
            case 4: l.nextMusic(); break;
            case 5: l.previousMusic(); break;
            case 6: l.voiceUp(); break;
            case 7: l.voiceDown(); break;
            case 8: l.oprateMusicSuccess(); break;
            case 9: l.oprateMusicFail(); break;
            default: break;
        }
    }
}
