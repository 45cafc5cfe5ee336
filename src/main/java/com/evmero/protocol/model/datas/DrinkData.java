/*
 * Immutable alcohol-test result: a raw state code and a concentration value, neither checked.
 */
package com.evmero.protocol.model.datas;

/**
 * 饮酒检测：状态与酒精浓度（mg/100ml）
 */
public class DrinkData {
    private final int state;
    private final int value;

    public DrinkData(int state, int value) {
        this.state = state;
        this.value = value;
    }

    public int getState() { return state; }
    public int getValue() { return value; }
}
