/*
 * Immutable text holder; the content string is stored as given, with no length limit here.
 */
package com.evmero.protocol.model.settings;

/**
 * 指挥兵发给单兵的文字内容
 */
public class SoldierContentSetting {
    private final String content;

    public SoldierContentSetting(String content) {
        this.content = content;
    }

    public String getContent() { return content; }
}
