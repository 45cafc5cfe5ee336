/*
 * The day-by-day readers extend this base: origin, HRV, RR interval, spo2h, temperature and
 * sport-model. newDay and allDay let a caller show, for example, "day 2 of 3".
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 分包读取的进度：progress 为 0 到 1，detail 在每天开始时回调（第几天/共几天），读完回调 complete
 */
public interface IOriginProgressListener extends IListener {
    void onReadOriginProgress(float progress);

    void onReadOriginProgressDetail(int day, String date, int newDay, int allDay);

    void onReadOriginComplete();
}
