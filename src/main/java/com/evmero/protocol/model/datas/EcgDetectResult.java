/*
 * Immutable ECG result that bundles summary values with two sample arrays; both arrays are stored
 * and returned by reference, so every holder shares one instance.
 */
package com.evmero.protocol.model.datas;

/**
 * 心电结果：时间（实时测量为空）、心率、HRV、QTc（毫秒）、诊断结果、RR间期（毫秒）与波形采样
 */
public class EcgDetectResult {
    private final TimeData time;
    private final int heartRate;
    private final int hrv;
    private final int qtc;
    private final int diagnosis;
    private final int[] rrValues;
    private final int[] wave;

    public EcgDetectResult(TimeData time, int heartRate, int hrv, int qtc, int diagnosis, int[] rrValues, int[] wave) {
        this.time = time;
        this.heartRate = heartRate;
        this.hrv = hrv;
        this.qtc = qtc;
        this.diagnosis = diagnosis;
        this.rrValues = rrValues;
        this.wave = wave;
    }

    public TimeData getTime() { return time; }
    public int getHeartRate() { return heartRate; }
    public int getHrv() { return hrv; }
    public int getQtc() { return qtc; }
    public int getDiagnosis() { return diagnosis; }
    /**
     * Returns the same array held here; writing to it changes this result for every other holder.
     */
    public int[] getRrValues() { return rrValues; }
    public int[] getWave() { return wave; }
}
