/*
 * Single callback that reports the outcome of one watch-face transfer step, identified by its
 * operation number.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 表盘传输操作的结果：operate 为 BigDataOperate 的操作号，success 为设备的执行结果（校验CRC时表示一致）
 */
public interface IUIOprateListener extends IListener {
    void onUIOprate(int operate, boolean success);
}
