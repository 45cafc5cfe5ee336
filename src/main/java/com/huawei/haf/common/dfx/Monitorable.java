package com.huawei.haf.common.dfx;

/**
 * 待监控对象，用于放入Handler.Message.obj中，供MonitorHandler执行，
 * 如{@link MonitorThreadHolder#MONITOR_MESSAGE_WHAT}
 *
 * @see MonitorThreadHolder
 */
public interface Monitorable {
    /**
     * 执行监控动作
     */
    void execute();

    /**
     * 监控间隔
     */
    long getInterval();
}
