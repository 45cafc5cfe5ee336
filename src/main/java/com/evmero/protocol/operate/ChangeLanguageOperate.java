/*
 * Sends the language setting and two parameterless device commands on one command byte, and
 * reports only language replies to an ILanguageDataListener. disconnectWatch writes nothing and
 * only acknowledges. The reply's language number is matched against the ELanguage values, and
 * UNKNOW is the fallback.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ILanguageDataListener;
import com.evmero.protocol.model.enums.ELanguage;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 语言与几条简单的设备命令。帧：{命令, 1 设置语言/3 清除数据/4 接听或挂断来电, 结果, 语言号}
 */
public class ChangeLanguageOperate extends AbstractBleOperate {
    static final int CLEAR_DATA = 3;
    static final int OFFHOOK_OR_IDLE = 4;

    @Override
    public void setLanguage(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ELanguage language) {
        // The zero fills the result slot so the language number lands at byte 3, which is where
        // the reply parser also reads it.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.CHANGE_WATCH_LANGUAGE_OPRATE, SET, 0, language.getValue());
    }

    /**
     * 清除手表数据
     */
    @Override
    public void clearDeviceData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.CHANGE_WATCH_LANGUAGE_OPRATE, CLEAR_DATA);
    }

    /**
     * 接听或挂断来电（手表按当前通话状态处理）
     */
    @Override
    public void offhookOrIdlePhone(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.CHANGE_WATCH_LANGUAGE_OPRATE, OFFHOOK_OR_IDLE);
    }

    /**
     * Runs after the link is dropped: nothing is left to write, so the caller is told the disconnect is done.
     */
    @Override
    public void disconnectWatch(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        if (response != null) {
            // Code 0 is reported without any write, and a null response is skipped rather than
            // dereferenced.
            response.onResponse(0);
        }
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Replies to clear-data and to answer or hang-up, op bytes 3 and 4, stop here, so those
        // commands are never confirmed through a listener.
        if (u(v, 1) != SET || !(listener instanceof ILanguageDataListener)) {
            return;
        }
        ELanguage language = ELanguage.UNKNOW;
        // The loop does not break, so if two constants shared a number the later one would win.
        // When nothing matches, UNKNOW is kept.
        for (ELanguage l : ELanguage.values()) {
            if (l.getValue() == u(v, 3)) {
                language = l;
            }
        }
        ((ILanguageDataListener) listener).onLanguageDataChange(ok(v), language);
    }
}
