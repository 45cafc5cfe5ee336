/*
 * Builds and parses the social-message frames. The reminder switches are a 32-bit mask: it is
 * written after the SET opcode and a zero in the result position, and read back from bytes 3 to 6
 * of SET or READ replies into a FunctionSocailMsgData for the listener. Pushed content goes
 * through sendText on the content command. Its category byte is the message type's value, or the
 * fixed SOLDIER category for soldier content. The title and body are joined by a NUL byte and
 * encoded as UTF-8 before framing.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.settings.ContentSetting;
import com.evmero.protocol.model.settings.SoldierContentSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.nio.charset.StandardCharsets;

/**
 * 社交消息（"device_msg_oprate"）。提醒开关帧：{命令, 1 设置/2 读取, 结果, 开关位 4 字节（消息类型 value 位）}；
 * 事件帧 {命令, EVENT, 1 挂断/2 静音} 由 StateNotifier 处理。推送内容用 "send_content_to_watch_oprate" 命令分帧发送
 * （见 sendText），类别为消息类型的 value，指挥兵内容为 SOLDIER；文字为 标题 \0 内容（UTF-8）。设备以 {命令, 0xFF, 结果} 应答。
 */
public class DeviceMsgOperate extends AbstractBleOperate {
    static final int EVENT = 3;
    static final int SOLDIER = 0x7E;

    @Override
    public void readSocialMsg(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.DEVICE_MSG_OPRATE, READ);
    }

    @Override
    public void syncSocialMsg(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, FunctionSocailMsgData data) {
        int s = data.getSwitches();
        // The four shifted arguments put bytes 0 to 3 of the mask in order, lowest first. For
        // example, s = 0x0102 gives 0x102, 0x1, 0 and 0, matching the little-endian read in
        // processBytesWithListener.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.DEVICE_MSG_OPRATE, SET, 0, s, s >> 8, s >> 16, s >> 24);
    }

    @Override
    public void setContent(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ContentSetting content) {
        // The title is always followed by the NUL separator, so an empty title makes the encoded
        // text start with a zero byte before the body.
        String text = content.getTitle() + "\0" + content.getContent();
        sendText(mBluetoothClient, mac, response, BleCommandNames.SEND_CONTENT_TO_WATCH_OPRATE, content.getMsgType().getValue(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendSoldierContent(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, SoldierContentSetting setting) {
        sendText(mBluetoothClient, mac, response, BleCommandNames.SEND_CONTENT_TO_WATCH_OPRATE, SOLDIER, setting.getContent().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void processBytesWithListener(byte[] value, IListener listener) {
        int op = u(value, 1);
        // SET acknowledgements and READ replies both carry the mask, so both reach the listener;
        // frames with any other opcode, such as EVENT, fall through untouched.
        if ((op == SET || op == READ) && listener instanceof ISocialMsgDataListener) {
            // Rebuilds the mask with byte 3 lowest and byte 6 highest, the same order that
            // syncSocialMsg writes it.
            int s = u(value, 3) | u(value, 4) << 8 | u(value, 5) << 16 | u(value, 6) << 24;
            ((ISocialMsgDataListener) listener).onSocialMsgSupportDataChange(new FunctionSocailMsgData(s));
        }
    }
}
