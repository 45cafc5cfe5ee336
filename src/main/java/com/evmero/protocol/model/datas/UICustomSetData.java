/*
 * Immutable custom watch-face layout: a position and two element choices as raw ints, plus a
 * packed color.
 */
package com.evmero.protocol.model.datas;

/**
 * 自定义表盘：时间位置、时间上方与下方的元素、颜色（0xRRGGBB）
 */
public class UICustomSetData {
    private final int timePosition;
    private final int upperElement;
    private final int lowerElement;
    /**
     * Packed as 0xRRGGBB, so red is (color >> 16) & 0xFF; 0xFF8000 gives red 255, green 128 and
     * blue 0.
     */
    private final int color;

    public UICustomSetData(int timePosition, int upperElement, int lowerElement, int color) {
        this.timePosition = timePosition;
        this.upperElement = upperElement;
        this.lowerElement = lowerElement;
        this.color = color;
    }

    public int getTimePosition() { return timePosition; }
    public int getUpperElement() { return upperElement; }
    public int getLowerElement() { return lowerElement; }
    public int getColor() { return color; }
}
