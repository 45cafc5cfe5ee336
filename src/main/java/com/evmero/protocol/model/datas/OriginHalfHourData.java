/*
 * Immutable daily summary: a date string, the list of half-hour records, and allStep as the day's
 * total, each passed in rather than computed here.
 */
package com.evmero.protocol.model.datas;

import java.util.List;

/**
 * 一天的半小时汇总：每个有数据的半小时一条（步数、运动量、卡路里、距离为合计，其余为非零值的平均），及当天总步数
 */
public class OriginHalfHourData {
    private final String date;
    /**
     * Stored by reference; an empty list is accepted and leaves allStep as given.
     */
    private final List<OriginData> halfHourDatas;
    private final int allStep;

    public OriginHalfHourData(String date, List<OriginData> halfHourDatas, int allStep) {
        this.date = date;
        this.halfHourDatas = halfHourDatas;
        this.allStep = allStep;
    }

    public String getDate() { return date; }
    public List<OriginData> getHalfHourDatas() { return halfHourDatas; }
    public int getAllStep() { return allStep; }
}
