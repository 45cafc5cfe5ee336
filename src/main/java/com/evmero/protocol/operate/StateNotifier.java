/*
 * Routes status frames that the device sends on its own to an IDeviceControlPhoneModelState
 * listener, chosen by operation name. Byte 1 and byte 2 are read unsigned as a type and an
 * argument. Most cases pass them on to CustomProtocolOperate helpers.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.listener.data.IDeviceControlPhoneModelState;

/**
 * 设备主动上报的状态通知，按操作名解析（控制码见 CustomProtocolOperate）：
 * "pnone_message" {命令, 控制码 1 挂断/2 静音}；"auto_callback_oprate" {命令, 音乐码}；"knock_notify_oprate" {命令, 次数}；
 * "sos_oprate" {命令, 1} 为 SOS，{命令, 4, 1 进入/0 退出} 为 PTT；"device_msg_oprate" {命令, 3, 控制码}。
 */
public class StateNotifier {

    public void notifyState(String operateName, byte[] data, IDeviceControlPhoneModelState listener) {
        // A missing byte becomes 0, so a 1-byte frame still gets through; for example, {command}
        // under "knock_notify_oprate" reports 0 knocks.
        int type = data.length > 1 ? data[1] & 0xFF : 0;
        int arg = data.length > 2 ? data[2] & 0xFF : 0;
        // A null operateName throws NullPointerException here, as any switch on a String does.
        switch (operateName) {
            case "pnone_message":
                CustomProtocolOperate.control(type, 0, listener);
                break;
            case "auto_callback_oprate":
                CustomProtocolOperate.music(type, listener);
                break;
            case "knock_notify_oprate":
                listener.knocknotify(type);
                break;
            case "sos_oprate":
                // Any byte 1 other than 1 or 4 is ignored.
                if (type == 1) {
                    listener.sos();
                } else if (type == 4) {
                    // PTT entry (arg 1) maps to control code 4, and every other arg maps to 5.
                    CustomProtocolOperate.control(arg == 1 ? 4 : 5, 0, listener);
                }
                break;
            case "device_msg_oprate":
                // Only event frames are forwarded; byte 2 is the control code.
                if (type == DeviceMsgOperate.EVENT) {
                    CustomProtocolOperate.control(arg, 0, listener);
                }
                break;
            default:
                break;
        }
    }
}
