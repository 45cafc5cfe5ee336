/*
 * Not an IListener; inPttModel and outPttModel take no arguments and mark entering and leaving the
 * mode.
 */
package com.evmero.protocol.listener.data;

/**
 * PTT（对讲）模式的进出
 */
public interface IPttModelStateListener {
    void inPttModel();
    void outPttModel();
}
