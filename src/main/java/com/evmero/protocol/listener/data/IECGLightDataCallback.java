/*
 * Not an IListener; each frame is passed on as a raw byte array.
 */
package com.evmero.protocol.listener.data;

/**
 * 心电光通道的原始帧
 */
public interface IECGLightDataCallback {
    void onEcgLightDataChange(byte[] lightData);
}
