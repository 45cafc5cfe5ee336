/*
 * Does not extend IOriginProgressListener; it has its own progress, per-day detail and completion
 * callbacks. Each record comes as one SleepData tagged with its day string, and the detail
 * callback adds a psDay index.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.SleepData;

/**
 * 睡眠数据：逐条睡眠记录、读取进度、每天开始（日期与第几天）与完成
 */
public interface ISleepDataListener extends IListener {
    void onSleepDataChange(String day, SleepData sleepData);

    void onSleepProgress(float progress);

    void onSleepProgressDetail(String day, int psDay);

    void onReadSleepComplete();
}
