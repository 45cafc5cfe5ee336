/*
 * Not an IListener; knocknotify passes a single int named step.
 */
package com.evmero.protocol.listener.data;

/**
 * 敲击通知
 */
public interface IKnocknotifyListener {
    void knocknotify(int step);
}
