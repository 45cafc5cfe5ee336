/*
 * Runs under BaseApplication and reads ShadowLog for the tag HAF_MemoryUtils. The dump test runs
 * dumpRunnable directly and expects the system line first and the process line second. The other
 * test fills a Debug.MemoryInfo by reflection and checks that MemoryInfoUtils.getMemoryOtherInfo
 * returns 0 when the getter is unknown or the info is null.
 */
package com.huawei.haf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Debug;

import com.huawei.haf.application.BaseApplication;
import com.huawei.haf.common.os.MemoryInfoUtils;
import com.huawei.haf.common.os.MemoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Memory info through MemoryUtils and MemoryInfoUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MemoryUtilsTest {
    @Test
    public void dumpLogsSystemAndProcessLinesWithVersion() {
        MemoryUtils.dumpRunnable.run();
        String system = ShadowLog.getLogsForTag("HAF_MemoryUtils").get(0).msg;
        String process = ShadowLog.getLogsForTag("HAF_MemoryUtils").get(1).msg;
        assertTrue(system, system.startsWith("System totalMem="));
        assertTrue(process, process.startsWith("total-pss="));
        // Under Robolectric the dex-mmap figures read as four zeros.
        assertTrue(process, process.contains("dex-mmap=(0, 0, 0, 0)"));
        assertTrue(process, process.endsWith(", ver=1.0"));
    }

    @Test
    public void otherInfoCallsHiddenGetterAndFallsBackToZero() throws Exception {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        // Every entry of the hidden otherStats array is set to 7, so getOtherPss at index 10 reads
        // 7 whatever the layout of the entries.
        Field stats = Debug.MemoryInfo.class.getDeclaredField("otherStats");
        stats.setAccessible(true);
        Arrays.fill((int[]) stats.get(info), 7);
        assertEquals(7, MemoryInfoUtils.getMemoryOtherInfo(info, "getOtherPss", 10));
        // An unknown getter name and a null info both fall back to 0 instead of throwing.
        assertEquals(0, MemoryInfoUtils.getMemoryOtherInfo(info, "noSuchGetter", 10));
        assertEquals(0, MemoryInfoUtils.getMemoryOtherInfo(null, "getOtherPss", 10));
    }
}
