/*
 * Each drink reading arrives as one DrinkData object through onDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.DrinkData;

/**
 * 饮酒数据
 */
public interface IDrinkDataListener extends IListener {
    void onDataChange(DrinkData data);
}
