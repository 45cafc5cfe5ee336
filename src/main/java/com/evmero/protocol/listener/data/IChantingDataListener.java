/*
 * The date comes as separate year, month and day ints, followed by that day's count.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 某天的诵经计数
 */
public interface IChantingDataListener extends IListener {
    void onChantingDataChange(int year, int month, int day, int count);
}
