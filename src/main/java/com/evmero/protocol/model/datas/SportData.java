/*
 * Immutable step summary; kcal is a double so fractions of a kilocalorie are kept, while distance
 * stays in whole meters.
 */
package com.evmero.protocol.model.datas;

/**
 * 计步：步数、距离（米）与卡路里（千卡）
 */
public class SportData {
    private final int step;
    private final int distance;
    private final double kcal;

    public SportData(int step, int distance, double kcal) {
        this.step = step;
        this.distance = distance;
        this.kcal = kcal;
    }

    public int getStep() { return step; }
    public int getDistance() { return distance; }
    public double getKcal() { return kcal; }
}
