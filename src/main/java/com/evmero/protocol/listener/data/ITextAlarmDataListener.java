/*
 * Callback contract through which a text-alarm operation reports its outcome together with the
 * resulting alarm list.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.TextAlarmData;

/**
 * 文字闹钟操作的结果与当前列表
 */
public interface ITextAlarmDataListener extends IListener {
    void onAlarmDataChangeListListener(TextAlarmData textAlarmData);
}
