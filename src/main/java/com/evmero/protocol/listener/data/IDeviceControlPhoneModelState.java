package com.evmero.protocol.listener.data;

/**
 * 手表发起的全部控制事件：来电、PTT、敲击、SOS 与音乐
 */
public interface IDeviceControlPhoneModelState extends IPhoneListener, IPttModelStateListener, IKnocknotifyListener, ISOSListener, IMusicControlListener {
}
