/*
 * Not an IListener; sos takes no arguments and only signals the event.
 */
package com.evmero.protocol.listener.data;

/**
 * 手表发出 SOS
 */
public interface ISOSListener {
    void sos();
}
