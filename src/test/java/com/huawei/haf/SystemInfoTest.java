/*
 * Overrides the EMUI API level and version properties and reads what SystemInfo derives from them.
 * The derived values are the EMUI flag, the level, the version without its prefix and empty
 * HarmonyOS values. It also checks the init log line and that isHonor follows the manufacturer.
 */
package com.huawei.haf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.haf.common.os.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** EMUI, HarmonyOS and Honor detection from system properties. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
    @Test
    public void readsEmuiLevelAndVersionAndHonor() {
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.1.0");
        // True because the test sources include com.huawei.android.os.BuildEx.
        assertTrue(SystemInfo.hasBuildEx());
        assertEquals(21, SystemInfo.emuiApiLevel);
        assertFalse(SystemInfo.harmony);
        assertTrue(SystemInfo.emui);
        // The "EmotionUI_" prefix is dropped, so "EmotionUI_10.1.0" becomes "10.1.0".
        assertEquals("10.1.0", SystemInfo.emuiVersion);
        assertEquals("", SystemInfo.harmonyVersion);
        assertTrue(ShadowLog.getLogsForTag("HAF_SystemInfo").stream()
                .anyMatch(log -> log.msg.startsWith("initSystemInfo:isEmui=true, sysVerCode=21, sysVer=10.1.0")));

        assertFalse(SystemInfo.isHonor());
        // isHonor reads the manufacturer on each call, since setting it to "HONOR" changes the
        // result.
        ShadowBuild.setManufacturer("HONOR");
        assertTrue(SystemInfo.isHonor());
    }
}
