/*
 * Owns a started HandlerThread whose Looper backs MonitorHandler, so monitor work runs off the
 * caller's thread.
 */
package com.huawei.haf.common.dfx;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Dfx监控线程。
 * 该线程结合辅助类Monitorable，用于执行监控动作。
 *
 * @see Monitorable
 */
public class MonitorThreadHolder {
    public static final MonitorThreadHolder instance = new MonitorThreadHolder();

    /**
     * Monitorable消息的what值
     */
    public static final int MONITOR_MESSAGE_WHAT = 100;

    public final HandlerThread thread = new HandlerThread("DfxMonitorThread");

    public MonitorThreadHolder() {
        thread.start();
    }

    /**
     * Each new holder starts its own thread, but this always returns the static instance's Looper,
     * waiting until that thread has prepared it.
     */
    public static Looper getLooper() {
        return instance.thread.getLooper();
    }
}
