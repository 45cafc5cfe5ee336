/*
 * Not an IListener; cliencePhone and rejectPhone take no arguments, one per watch action.
 */
package com.evmero.protocol.listener.data;

/**
 * 手表对来电的操作
 */
public interface IPhoneListener {
    void cliencePhone();
    void rejectPhone();
}
