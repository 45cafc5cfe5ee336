/*
 * success tells whether the setting worked; open carries the switch state.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 克尔白开关的设置结果
 */
public interface IKaaBaDataListener extends IListener {
    void onKaabaDataChange(boolean success, boolean open);
}
