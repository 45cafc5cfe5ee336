/*
 * Only a success flag comes back; the personal data sent is not echoed.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 同步个人信息的结果
 */
public interface IPersonInfoDataListener extends IListener {
    void onPersonInfoDataChange(boolean success);
}
