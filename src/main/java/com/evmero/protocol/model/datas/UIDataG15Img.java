/*
 * Immutable holder of a byte array that is stored and returned by reference.
 */
package com.evmero.protocol.model.datas;

/**
 * G15图片（二维码、人像、主题）的传输数据
 */
public class UIDataG15Img {
    private final byte[] data;

    public UIDataG15Img(byte[] data) {
        this.data = data;
    }

    public byte[] getData() { return data; }
}
