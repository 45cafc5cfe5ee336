/*
 * Immutable watch-face base info: source type, screen size, transferable byte limit and the
 * current face CRC.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EUIFromType;

/**
 * 表盘基本信息：来源、屏幕宽高、可传输的最大字节数与当前表盘的CRC
 */
public class UIBaseInfo {
    private final EUIFromType fromType;
    private final int width;
    private final int height;
    /**
     * A long holds the byte limit, so sizes beyond the int range fit.
     */
    private final long maxSize;
    private final int crc;

    public UIBaseInfo(EUIFromType fromType, int width, int height, long maxSize, int crc) {
        this.fromType = fromType;
        this.width = width;
        this.height = height;
        this.maxSize = maxSize;
        this.crc = crc;
    }

    public EUIFromType getFromType() { return fromType; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public long getMaxSize() { return maxSize; }
    public int getCrc() { return crc; }
}
