/*
 * Immutable message to push, pairing an ESocailMsg kind with two strings. ContentSocailSetting
 * reuses the title slot to carry an app package name.
 */
package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.ESocailMsg;

/**
 * 推送到手表的消息：类型、标题（发送者或包名）与内容
 */
public class ContentSetting {
    private final ESocailMsg msgType;
    private final String title;
    private final String content;

    public ContentSetting(ESocailMsg msgType, String title, String content) {
        this.msgType = msgType;
        this.title = title;
        this.content = content;
    }

    public ESocailMsg getMsgType() { return msgType; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
}
