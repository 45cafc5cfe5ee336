/*
 * success tells whether the setting took effect; open carries the switch state.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 佩戴检测开关的设置结果
 */
public interface ICheckWearDataListener extends IListener {
    void onCheckWearDataChange(boolean success, boolean open);
}
