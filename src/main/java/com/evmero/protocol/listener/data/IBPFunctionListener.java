/*
 * success tells whether the exchange worked; isOn carries the switch state.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 血压功能开关的读取与设置结果
 */
public interface IBPFunctionListener extends IListener {
    void onBpFunctionDataChange(boolean success, boolean isOn);
}
