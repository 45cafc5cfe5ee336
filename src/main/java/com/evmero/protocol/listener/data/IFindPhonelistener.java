/*
 * findPhone takes no arguments; it only signals the watch's request.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 手表要求查找手机
 */
public interface IFindPhonelistener extends IListener {
    void findPhone();
}
