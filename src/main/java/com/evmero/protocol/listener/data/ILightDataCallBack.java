/*
 * Not an IListener; lightOn gives the light state and values the signal samples.
 */
package com.evmero.protocol.listener.data;

/**
 * 测量血氧时的亮灯状态与光信号
 */
public interface ILightDataCallBack {
    void onLightDataChange(boolean lightOn, int[] values);
}
