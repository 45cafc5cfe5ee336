/*
 * Sends the user's profile to the watch in one set frame and reports to the listener only the
 * result of the reply.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IPersonInfoDataListener;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 同步个人信息。帧：{命令, 1, 结果, 性别, 身高, 体重, 年龄, 目标步数, 目标睡眠（分钟）}，多字节数值为小端
 */
public class PersonInfoOperate extends AbstractBleOperate {

    @Override
    public void syncPersonInfo(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, PersonInfoData p) {
        // The step and sleep goals go low byte first: a step goal of 8000 (0x1F40) is passed as
        // 8000 and 31, which become 0x40 and 0x1F in the frame. Sex, height, weight and age take
        // one byte each.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.PERSON_INFO_OPRATE, SET, 0, p.getSex(), p.getHeight(),
                p.getWeight(), p.getAge(), p.getStepAim(), p.getStepAim() >> 8, p.getSleepAim(), p.getSleepAim() >> 8);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        if (listener instanceof IPersonInfoDataListener) {
            ((IPersonInfoDataListener) listener).onPersonInfoDataChange(ok(v));
        }
    }
}
