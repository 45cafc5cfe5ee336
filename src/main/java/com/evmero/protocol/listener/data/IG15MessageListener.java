/*
 * The watch's reply arrives as a single String through onG15MessageReply.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * G15 手表对推送消息的回复内容
 */
public interface IG15MessageListener extends IListener {
    void onG15MessageReply(String message);
}
