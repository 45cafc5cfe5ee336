/*
 * Sends three messages to the shared MonitorHandler.instance and checks that only one of them
 * runs, on a thread named DfxMonitorThread. That one has MONITOR_MESSAGE_WHAT and a Monitorable
 * object. The other two, with what 1 or a String object, are ignored.
 */
package com.huawei.haf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.huawei.haf.common.dfx.MonitorHandler;
import com.huawei.haf.common.dfx.MonitorThreadHolder;
import com.huawei.haf.common.dfx.Monitorable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Monitorables run on the DFX monitor thread. */
@RunWith(RobolectricTestRunner.class)
public class MonitorHandlerTest {
    @Test
    public void runsOnlyMonitorMessagesOnMonitorThread() throws Exception {
        // The handler thread writes the list while the test thread reads it, hence
        // CopyOnWriteArrayList and a latch with a five-second wait.
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Monitorable other = new Monitorable() {
            public void execute() { ran.add("other"); }
            public long getInterval() { return 0; }
        };
        Monitorable monitor = new Monitorable() {
            public void execute() { ran.add(Thread.currentThread().getName()); done.countDown(); }
            public long getInterval() { return 1000; }
        };
        MonitorHandler handler = MonitorHandler.instance;
        handler.sendMessage(Message.obtain(handler, 1, other));
        handler.sendMessage(Message.obtain(handler, MonitorThreadHolder.MONITOR_MESSAGE_WHAT, "not monitorable"));
        // The three messages are queued in order from one thread, so once this last one has run
        // the first two have already been handled, and the single entry in ran shows they were
        // skipped.
        handler.sendMessage(Message.obtain(handler, MonitorThreadHolder.MONITOR_MESSAGE_WHAT, monitor));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("DfxMonitorThread"), ran);
    }
}
