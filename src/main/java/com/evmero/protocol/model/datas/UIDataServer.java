/*
 * Immutable holder pairing a face id with its file bytes; the array is shared by reference.
 */
package com.evmero.protocol.model.datas;

/**
 * 服务器表盘的传输数据：表盘id与文件内容
 */
public class UIDataServer {
    private final int id;
    private final byte[] data;

    public UIDataServer(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public int getId() { return id; }
    public byte[] getData() { return data; }
}
