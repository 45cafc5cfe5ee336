/*
 * Sends single commands through the manager to a logged-in simulated watch. Each call's bytes are
 * asserted, then a watch reply is fed in and its parsed result is read from got.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.model.enums.ELanguage;
import com.evmero.protocol.model.settings.DeviceTimeSetting;

import org.junit.Test;

import java.util.List;

/** Raw command, personal info, time, language, clear data, answer or hang up a call. */
public class CommandTest extends WatchSession {

    @Test
    public void commands() {
        login(1, 0);
        byte[] raw = {(byte) 0xEE, 1, 2};
        manager.sendOrder(W, raw);
        // sendOrder sends the given bytes unchanged.
        assertArrayEquals(raw, sent());

        manager.syncPersonInfo(W, got::add, new PersonInfoData(1, 175, 70, 30, 8000, 480));
        // Two-byte values go low byte first, so 8000 is sent as 8000 & 0xFF, then 8000 >> 8.
        assertSent(0xAD, 1, 0, 1, 175, 70, 30, 8000 & 0xFF, 8000 >> 8, 480 & 0xFF, 480 >> 8);
        watch(0xAD, 1, 1);
        assertEquals(true, last());

        manager.settingTime(W, got::add, new DeviceTimeSetting(2025, 12, 31, 23, 59, 58));
        // Only the last two digits of the year are sent: 2025 becomes 25.
        assertSent(0xC6, 1, 0, 25, 12, 31, 23, 59, 58);
        watch(0xC6, 1, 1);
        assertEquals(1, last());

        manager.settingDeviceLanguage(W, (ok, language) -> got.add(List.of(ok, language)), ELanguage.GERMAN);
        assertSent(0xA7, 1, 0, 5);
        watch(0xA7, 1, 1, 5);
        assertEquals(List.of(true, ELanguage.GERMAN), last());

        manager.clearDeviceData(code -> { });
        assertSent(0xA7, 3);
        manager.offhookOrIdlePhone(code -> { });
        assertSent(0xA7, 4);
        watch(0xA7, 4, 1);
        // got holds three results: info, time and language. The reply to the call command must not
        // reach the language listener, and the callbacks given to the last two calls add nothing.
        assertEquals("a call-control answer is no language change", 3, got.size());
    }
}
