/*
 * Generic acknowledgement that carries the device's raw result byte as an int.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 设备对一条命令的应答，state 为设备回的结果字节（1 成功）
 */
public interface IResponseListener extends IListener {
    void response(int state);
}
