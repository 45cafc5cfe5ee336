/*
 * Callback that receives each notification as service UUID, characteristic UUID and raw byte
 * payload.
 */
package com.evmero.protocol.listener.base;

import java.util.UUID;

/**
 * 设备上报的原始数据
 */
public interface IBleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);
}
