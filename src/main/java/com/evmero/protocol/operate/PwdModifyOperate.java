/*
 * Sends a new password of up to 4 ASCII characters. On the reply, it stores the password echoed at
 * bytes 3-6 when ok(value) is true, then reports a PwdData that carries only a set-success or
 * set-fail status and that password.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IPwdDataListener;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.enums.EPwdStatus;
import com.evmero.protocol.shareprence.VpSpSaveUtil;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 修改密码。帧：{命令, 1, 结果, 新密码 4 字节(ASCII)}
 */
public class PwdModifyOperate extends AbstractBleOperate {

    @Override
    public void setPassword(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, String password) {
        byte[] frame = frame(BleCommandNames.PWD_MODIFY_OPRATE, SET);
        // Reuses the confirm operation's packing, so the same 4-byte cap applies.
        PwdConfirmOperate.putPassword(frame, password);
        send(frame, mBluetoothClient, mac, response);
    }

    /**
     * A changed password replaces the stored one.
     */
    @Override
    public void processBytesWithListener(byte[] value, IListener listener) {
        // The password is taken from the reply, not from the last request. Reading stops at 4
        // bytes, at a zero byte or at the end of the frame.
        String password = PwdDataParser.password(value, 3);
        if (ok(value) && mContext != null) {
            VpSpSaveUtil.getVpSpVariInstance(mContext).saveDevicePwd(password);
        }
        if (listener instanceof IPwdDataListener) {
            EPwdStatus status = ok(value) ? EPwdStatus.SETTING_SUCCESS : EPwdStatus.SETTING_FAIL;
            ((IPwdDataListener) listener).onPwdDataChange(new PwdData(status, 0, "", "", password));
        }
    }
}
