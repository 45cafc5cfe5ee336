/*
 * The ids come back together, as one int array.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 读取手表保存的心电记录id
 */
public interface IECGReadIdListener extends IListener {
    void onReadEcgIdFinish(int[] ids);
}
