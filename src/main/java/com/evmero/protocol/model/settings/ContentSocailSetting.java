/*
 * Adds no fields: it passes the package name into the parent's title slot, so getTitle returns it.
 */
package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.ESocailMsg;

/**
 * 按应用包名推送的消息（G15 系列）
 */
public class ContentSocailSetting extends ContentSetting {
    public ContentSocailSetting(ESocailMsg msgType, String packageName, String message) {
        super(msgType, packageName, message);
    }
}
