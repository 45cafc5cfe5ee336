package com.evmero.protocol.operate;

import com.evmero.protocol.listener.data.IG15MessageListener;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * G15 手表对推送消息的回复，分帧 {命令, 0xFE, 帧数, 序号（从 1 起）, 16 字节 UTF-8}，收齐后交给监听。
 */
public class G15MessageOperate {
    private IG15MessageListener listener;
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();

    /**
     * Replies go to this listener when handleData is given none.
     */
    public void setListener(IG15MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Drops a reply that was cut off, before a new message is sent.
     */
    public void reset() {
        text.reset();
    }

    public void handleData(byte[] value, IG15MessageListener listener) {
        if (value.length < 4) {
            return;
        }
        int total = value[2] & 0xFF, index = value[3] & 0xFF;
        if (index <= 1) {
            text.reset();
        }
        text.write(value, 4, value.length - 4);
        if (index < total) {
            return;
        }
        byte[] bytes = text.toByteArray();
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        reset();
        IG15MessageListener target = listener != null ? listener : this.listener;
        if (target != null) {
            target.onG15MessageReply(new String(bytes, 0, end, StandardCharsets.UTF_8));
        }
    }
}
