/*
 * Runs Monitorable tasks on the shared DfxMonitorThread: a message whose what is
 * MONITOR_MESSAGE_WHAT and whose obj is a Monitorable gets its execute called on that thread.
 */
package com.huawei.haf.common.dfx;

import android.os.Handler;
import android.os.Message;

/**
 * Dfx 监控线程上的Handler
 */
public class MonitorHandler extends Handler {
    public static final MonitorHandler instance = new MonitorHandler();

    public MonitorHandler() {
        super(MonitorThreadHolder.getLooper());
    }

    /**
     * 只处理MonitorThreadHolder.MONITOR_MESSAGE_WHAT消息，且消息body是Monitorable的子类。
     * 其他交给父类处理.
     *
     * @see Monitorable
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MonitorThreadHolder.MONITOR_MESSAGE_WHAT) {
            final Object obj = msg.obj;
            // A matching what with any other obj is dropped here and never reaches the superclass.
            if (obj instanceof Monitorable) {
                ((Monitorable) obj).execute();
            }
        } else {
            super.handleMessage(msg);
        }
    }
}
