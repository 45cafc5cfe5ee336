/*
 * Checks HafLog output through Robolectric's ShadowLog and the builder pool inside LogFormatter.
 * HafLog.enabled is a static switch that suppresses warn but not debug. LogFormatter takes
 * builders from its pool and returns them only when they stay small and the pool is not full.
 */
package com.huawei.haf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.haf.common.log.HafLog;
import com.huawei.haf.common.log.LogFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Logging through HafLog and LogFormatter. */
@RunWith(RobolectricTestRunner.class)
public class HafLogTest {
    @After
    public void restore() {
        // enabled is static, so it is reset after each test to keep later tests logging.
        HafLog.enabled = true;
    }

    @Test
    public void logsJoinedParamsAndEnabledGatesAllButDebug() {
        // The params are joined without separators: "a=", 1, ", b=", true gives "a=1, b=true".
        HafLog.info("T", "a=", 1, ", b=", true);
        HafLog.enabled = false;
        HafLog.warn("T", "hidden");
        HafLog.debug("T", "still");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(2, logs.size());
        assertEquals("a=1, b=true", logs.get(0).msg);
        assertEquals("still", logs.get(1).msg);
        assertTrue(HafLog.stackTraceToString(new IllegalStateException("boom")).contains("IllegalStateException: boom"));
    }

    @Test
    public void formatterReusesAtMostThreeSmallBuilders() {
        LogFormatter formatter = new LogFormatter();
        assertEquals("", formatter.format(null));
        assertEquals("x", formatter.format(new Object[]{"x"}));
        // Formatting null or a single element takes no builder from the pool and returns none to
        // it.
        assertEquals(0, formatter.pool.size());
        assertEquals("ab", formatter.format(new Object[]{"a", "b"}));
        // Two elements use a builder, which is then returned, so the pool holds one.
        assertEquals(1, formatter.pool.size());
        // a builder that grows past its 256 chars is dropped
        formatter.format(new Object[]{"y", new String(new char[300])});
        assertEquals(0, formatter.pool.size());
        for (int i = 0; i < 3; i++) {
            formatter.pool.addLast(new StringBuilder(16));
        }
        // With three builders already pooled, a format leaves the pool at three rather than four.
        formatter.format(new Object[]{"a", "b"});
        assertEquals(3, formatter.pool.size());
    }
}
