/*
 * Adds a text to Alarm2Setting and keeps its mutable id, address and flag. Nothing here enforces
 * the byte limit on content.
 */
package com.evmero.protocol.model.settings;

/**
 * 文字闹钟：新版闹钟加一段文字（UTF-8 最多 60 字节）
 */
public class TextAlarm2Setting extends Alarm2Setting {
    private final String content;

    public TextAlarm2Setting(int hour, int minute, int week, int scene, boolean open, String content) {
        super(hour, minute, week, scene, open);
        this.content = content;
    }

    public String getContent() { return content; }

    @Override
    public String toString() {
        return super.toString() + " content=" + content;
    }
}
