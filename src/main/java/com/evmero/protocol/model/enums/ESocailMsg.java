/*
 * Maps each pushed message kind to its protocol type number 0 to 8 from getValue; a ContentSetting
 * carries one of these.
 */
package com.evmero.protocol.model.enums;

/**
 * 推送到手表的消息类型，value 为设备协议中的类型号
 */
public enum ESocailMsg {
    PHONE(0), SMS(1), WECHAT(2), QQ(3), FACEBOOK(4), TWITTER(5), WHATSAPP(6), OTHER(7), G15MSG(8);

    private final int value;

    ESocailMsg(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
