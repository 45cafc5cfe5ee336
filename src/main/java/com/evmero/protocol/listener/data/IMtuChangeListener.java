package com.evmero.protocol.listener.data;

/**
 * MTU 协商的结果（协商得到的 MTU，失败时为当前的 MTU）
 */
public interface IMtuChangeListener {
    void onChangeMtuLength(int mtu);
}
