/*
 * Immutable sport-session record: summary totals plus per-minute heart-rate and step arrays, all
 * fixed at construction.
 */
package com.evmero.protocol.model.datas;

/**
 * 一段运动记录：开始时间、运动类型、时长（分钟）、总步数、卡路里（千卡）、距离（米），及每分钟的心率与步数
 */
public class SportModelOriginData {
    private final TimeData startTime;
    private final int sportType;
    /**
     * With one entry per minute the arrays line up with this count, for example 30 entries for a
     * half-hour session, but nothing here checks their lengths.
     */
    private final int minutes;
    private final int allStep;
    private final double kcal;
    private final int distance;
    private final int[] heartRates;
    private final int[] steps;

    public SportModelOriginData(TimeData startTime, int sportType, int minutes, int allStep, double kcal, int distance, int[] heartRates, int[] steps) {
        this.startTime = startTime;
        this.sportType = sportType;
        this.minutes = minutes;
        this.allStep = allStep;
        this.kcal = kcal;
        this.distance = distance;
        this.heartRates = heartRates;
        this.steps = steps;
    }

    public TimeData getStartTime() { return startTime; }
    public int getSportType() { return sportType; }
    public int getMinutes() { return minutes; }
    public int getAllStep() { return allStep; }
    public double getKcal() { return kcal; }
    public int getDistance() { return distance; }
    /**
     * Returns the stored array itself, so changing it alters this record.
     */
    public int[] getHeartRates() { return heartRates; }
    public int[] getSteps() { return steps; }
}
