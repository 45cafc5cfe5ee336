/*
 * Writes one combined-setting frame per call and turns each reply into a new AllSetSetting for the
 * listener, passing the reply's success flag alongside it.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IAllSetDataListener;
import com.evmero.protocol.model.enums.EAllSetType;
import com.evmero.protocol.model.settings.AllSetSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 全局设置（如血氧夜间自动检测）。帧：{命令, 1 设置/2 读取, 结果, 类型, 开始时, 分, 结束时, 分, 开关}；
 * AllSetSetting 的 oprate 为 1 时设置，否则读取。
 */
public class AllSettingOperate extends AbstractBleOperate {

    @Override
    public void setAllSettings(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, AllSetSetting s) {
        // The result slot is sent as 0; oprate 1 chooses SET, and any other value chooses READ.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.ALL_SETTING_OPRATE, s.getOprate() == 1 ? SET : READ, 0,
                s.getType().getValue(), s.getStartHour(), s.getStartMinute(), s.getEndHour(), s.getEndMinute(), s.getOpen());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Replies are dropped unless the listener handles combined settings.
        if (!(listener instanceof IAllSetDataListener)) {
            return;
        }
        EAllSetType type = null;
        // Linear search for the type byte at index 3; if nothing matches, type stays null and is
        // passed on as null.
        for (EAllSetType t : EAllSetType.values()) {
            if (t.getValue() == u(v, 3)) {
                type = t;
            }
        }
        ((IAllSetDataListener) listener).onAllSetDataChange(ok(v), new AllSetSetting(type, u(v, 4), u(v, 5), u(v, 6),
                u(v, 7), u(v, 8), u(v, 1) == SET ? 1 : 0));
    }
}
