/*
 * Walks each setting of VPOperateManager after login. Most setting calls are checked only as a
 * sent frame (assertSent), and most reads as a sent frame plus a fed reply whose decoded value is
 * read back with last(). Low power is the exception: settingLowpower sends a read first and writes
 * only after the reply arrives. The values chosen in each reply differ from those just written, so
 * the assertions show the listener got the decoded reply rather than an echo of the request.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evmero.protocol.listener.data.IAutoDetectOriginDataListener;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.LowPowerData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.enums.EAllSetType;
import com.evmero.protocol.model.enums.ESocailMsg;
import com.evmero.protocol.model.settings.AllSetSetting;
import com.evmero.protocol.model.settings.AutoDetectStateSetting;
import com.evmero.protocol.model.settings.BpSetting;
import com.evmero.protocol.model.settings.BreathBreakRemindSetting;
import com.evmero.protocol.model.settings.CheckWearSetting;
import com.evmero.protocol.model.settings.CountDownSetting;
import com.evmero.protocol.model.settings.CustomSetting;
import com.evmero.protocol.model.settings.HeartWaringSetting;
import com.evmero.protocol.model.settings.LongSeatSetting;
import com.evmero.protocol.model.settings.NightTurnWristSetting;
import com.evmero.protocol.model.settings.ScreenSetting;
import com.evmero.protocol.model.settings.WomenSetting;

import org.junit.Test;

import java.util.List;

/** Each setting read and set, the watch's answer decoded for its listener; the S22 auto-detect data. */
public class SettingsTest extends WatchSession {

    @Test
    public void readAndSetEachSetting() {
        login(1, 0);
        manager.changeCustomSetting(W, (ok, s) -> got.add(s), new CustomSetting(true, true, false, true));
        // The four booleans go out one byte each, after the operation and a zero byte.
        assertSent(0xA4, 1, 0, 1, 1, 0, 1);
        manager.readCustomSetting(W, (ok, s) -> got.add(s));
        assertSent(0xA4, 2);
        // The reply's bytes differ from what was set; only the auto-heart flag (third byte) is
        // asserted.
        watch(0xA4, 2, 1, 0, 1, 1, 0);
        assertTrue(((CustomSetting) last()).isAutoHeartDetect());

        // The TimeData overload sends only the hour and minute of each time.
        manager.settingNightTurnWriste(W, (ok, s) -> got.add(s), true, new TimeData(0, 0, 0, 22, 30, 0), new TimeData(0, 0, 0, 7, 0, 0));
        assertSent(0xB0, 1, 0, 1, 22, 30, 7, 0);
        manager.settingNightTurnWriste(W, (ok, s) -> got.add(s), new NightTurnWristSetting(false, 23, 0, 6, 15));
        assertSent(0xB0, 1, 0, 0, 23, 0, 6, 15);
        manager.settingNightTurnWriste(W, (ok, s) -> got.add(s), false);
        // The boolean-only overload uses operation 3 and sends just the state, with no times.
        assertSent(0xB0, 3, 0, 0);
        manager.readNightTurnWriste(W, (ok, s) -> got.add(s));
        assertSent(0xB0, 2);
        watch(0xB0, 2, 1, 1, 21, 45, 8, 5);
        assertEquals(45, ((NightTurnWristSetting) last()).getStartMinute());

        manager.readSpo2hAutoDetect(W, (ok, s) -> got.add(s));
        // Even a read carries a full payload: start 22:00, end 8:00 and a trailing 1.
        assertSent(0xBF, 2, 0, 1, 22, 0, 8, 0, 1);
        manager.settingSpo2hAutoDetect(W, (ok, s) -> got.add(s), new AllSetSetting(EAllSetType.SPO2H_NIGHT_AUTO_DETECT, 23, 0, 6, 0, 0, 1));
        assertSent(0xBF, 1, 0, 1, 23, 0, 6, 0, 0);
        // The reply's bytes map to start 23:00, end 6:00; the assertions check the type and the
        // end hour 6.
        watch(0xBF, 1, 1, 1, 23, 0, 6, 0, 0);
        AllSetSetting allSet = (AllSetSetting) last();
        assertEquals(EAllSetType.SPO2H_NIGHT_AUTO_DETECT, allSet.getType());
        assertEquals(6, allSet.getEndHour());

        manager.settingFindDevice(W, (ok, open) -> got.add(open), true);
        assertSent(0xB1, 1, 0, 1);
        manager.readFindDevice(W, (ok, open) -> got.add(open));
        assertSent(0xB1, 2);
        watch(0xB1, 2, 1, 0);
        // The reply's 0 after status 1 decodes to a closed state, so the listener gets false.
        assertEquals(false, last());

        manager.startFindDeviceByPhone(W, (operate, ok) -> got.add("find " + operate + " " + ok));
        assertSent(0xC8, 1);
        watch(0xC8, 1, 1);
        assertEquals("find 1 true", last());
        manager.stopFindDeviceByPhone(W, (operate, ok) -> got.add("find " + operate + " " + ok));
        assertSent(0xC8, 2);
        manager.settingFindPhoneListener(() -> got.add("find phone"));
        // A frame with operation 0 on 0xC8 is the watch asking for the phone, and it goes to the
        // listener set by settingFindPhoneListener, not to the start/stop listener.
        watch(0xC8, 0);
        assertEquals("find phone", last());

        manager.settingLongSeat(W, new LongSeatSetting(9, 0, 18, 0, 60, true), (ok, s) -> got.add(s));
        assertSent(0xAE, 1, 0, 9, 0, 18, 0, 60, 1);
        manager.readLongSeat(W, (ok, s) -> got.add(s));
        assertSent(0xAE, 2);
        // Start 8:30, end 17:30, threshold 45 and the switch off.
        watch(0xAE, 2, 1, 8, 30, 17, 30, 45, 0);
        assertEquals(45, ((LongSeatSetting) last()).getThreshold());

        manager.settingScreenLight(W, (ok, s) -> got.add(s), new ScreenSetting(3));
        assertSent(0xBC, 1, 0, 3);
        manager.readScreenLight(W, (ok, s) -> got.add(s));
        assertSent(0xBC, 2);
        watch(0xBC, 2, 1, 4);
        assertEquals(4, ((ScreenSetting) last()).getLevel());

        manager.setScreenLightTime(W, (ok, seconds) -> got.add(seconds), 15);
        assertSent(0xBB, 1, 0, 15);
        manager.readScreenLightTime(W, (ok, seconds) -> got.add(seconds));
        assertSent(0xBB, 2);
        watch(0xBB, 2, 1, 10);
        assertEquals(10, last());

        manager.settingScreenStyle(W, (ok, style) -> got.add(style), 2);
        // The style is sent as one byte followed by a 0.
        assertSent(0xBA, 1, 0, 2, 0);
        manager.readScreenStyle(W, (ok, style) -> got.add(style));
        assertSent(0xBA, 2);
        watch(0xBA, 2, 1, 3);
        assertEquals(3, last());

        manager.settingWomenState(W, (ok, s) -> got.add(s), new WomenSetting(1, 5, 28, 2024, 3, 1));
        // The year 2024 is sent as 24 in one byte, and the reply's 25 is read back as 2025.
        assertSent(0xB8, 1, 0, 1, 5, 28, 24, 3, 1);
        manager.readWomenState(W, (ok, s) -> got.add(s));
        assertSent(0xB8, 2);
        watch(0xB8, 2, 1, 2, 6, 30, 25, 1, 9);
        WomenSetting women = (WomenSetting) last();
        // From the reply 2,6,30,25,1,9: cycle 30 days, year 25 as 2025, day 9.
        assertEquals(List.of(30, 2025, 9), List.of(women.getCycleDays(), women.getYear(), women.getDay()));

        manager.settingHeartWarning(W, (ok, s) -> got.add(s), new HeartWaringSetting(150, 40, true));
        assertSent(0xB2, 1, 0, 150, 40, 1);
        manager.readHeartWarning(W, (ok, s) -> got.add(s));
        assertSent(0xB2, 2);
        watch(0xB2, 2, 1, 160, 45, 1);
        assertEquals(160, ((HeartWaringSetting) last()).getHigh());

        manager.settingCountDown(W, new CountDownSetting(300, true), (ok, s) -> got.add(s));
        // 300 seconds span two bytes, low byte first: 300 & 0xFF = 44, 300 >> 8 = 1.
        assertSent(0xB9, 1, 0, 300 & 0xFF, 300 >> 8, 1);
        manager.readCountDown(W, (ok, s) -> got.add(s));
        assertSent(0xB9, 2);
        // 600 = 0x0258 comes back as 0x58, 0x02 and decodes to 600 seconds.
        watch(0xB9, 2, 1, 600 & 0xFF, 600 >> 8, 0);
        assertEquals(600, ((CountDownSetting) last()).getSeconds());

        manager.setttingCheckWear(W, (ok, open) -> got.add(open), new CheckWearSetting(true));
        assertSent(0xC5, 1, 0, 1);
        watch(0xC5, 1, 1, 1);
        assertEquals(true, last());

        manager.settingSBBR(W, (ok, s) -> got.add(s), new BreathBreakRemindSetting(true, 2));
        assertSent(0xC0, 1, 0, 1, 2);
        manager.readSBBR(W, (ok, s) -> got.add(s));
        assertSent(0xC0, 2);
        watch(0xC0, 2, 1, 1, 3);
        assertEquals(3, ((BreathBreakRemindSetting) last()).getLevel());

        // Low power: read, then written back with only the state changed.
        manager.settingLowpower(W, got::add, true);
        // settingLowpower starts by reading (operation 2, zero payload) rather than writing.
        assertSent(0xC2, 2, 0, 0, 0, 0, 0, 0, 0);
        watch(0xC2, 2, 1, 2, 5, 6, 7, 8, 9);
        // The write that follows reuses the five values 5 to 9 from the read reply and replaces
        // only the state with 1.
        assertSent(0xC2, 1, 0, 1, 5, 6, 7, 8, 9);
        watch(0xC2, 1, 1, 1, 5, 6, 7, 8, 9);
        LowPowerData lowPower = (LowPowerData) last();
        assertEquals(List.of(1, 9), List.of(lowPower.getState(), lowPower.getShocktime()));

        manager.settingSocialMsg(W, got::add, new FunctionSocailMsgData(0b11));
        // Bits 0b11 go out as 3 in the first byte and zeros in the next three.
        assertSent(0xA2, 1, 0, 3, 0, 0, 0);
        manager.readSocialMsg(W, got::add);
        assertSent(0xA2, 2);
        watch(0xA2, 2, 1, 0, 1);
        // G15MSG is read from the second data byte, which is the only nonzero one in this reply.
        assertTrue(((FunctionSocailMsgData) last()).isOpen(ESocailMsg.G15MSG));

        manager.settingDetectBP(W, (ok, s) -> got.add(s), new BpSetting(true, 120, 80));
        assertSent(0xA9, 1, 0, 1, 120, 80);
        manager.cancelAngioAdjust(W, (ok, s) -> got.add(s), new BpSetting(true, 120, 80));
        // cancelAngioAdjust sends the same payload as settingDetectBP under operation 3.
        assertSent(0xA9, 3, 0, 1, 120, 80);
        manager.readDetectBP(W, (ok, s) -> got.add(s));
        assertSent(0xA9, 2);
        watch(0xA9, 2, 1, 1, 125, 85);
        assertEquals(85, ((BpSetting) last()).getLow());

        manager.settingBpFunctionState(W, (ok, on) -> got.add(on), true);
        assertSent(0xC3, 1, 0, 1);
        manager.readBpFunctionState(W, (ok, on) -> got.add(on));
        assertSent(0xC3, 2);
        watch(0xC3, 2, 1, 0);
        assertEquals(false, last());

        manager.setAutoDetectStateToS22(W, (ok, s) -> got.add(s), new AutoDetectStateSetting(true, false, true, false));
        // The four booleans go out as one byte each, in constructor order.
        assertSent(0xC4, 1, 0, 1, 0, 1, 0);
        manager.readAutoDetectStateFromS22(W, (ok, s) -> got.add(s));
        assertSent(0xC4, 2);
        watch(0xC4, 2, 1, 0, 1, 0, 1);
        // In the reply 0,1,0,1 the temperature flag is set.
        assertTrue(((AutoDetectStateSetting) last()).isTemperature());
        manager.readAutoDetectOriginDataFromS22(W, new IAutoDetectOriginDataListener() {
            public void onAutoDetectOriginData(int hour, int minute, int heartRate, int systolic, int diastolic, int spo2h) {
                got.add(hour + ":" + minute + " " + heartRate + " " + systolic + "/" + diastolic + " " + spo2h);
            }

            public void onReadComplete() {
                got.add("done");
            }
        }, new TimeData(2024, 6, 1));
        // The year is sent as 24, then month and day, under operation 3.
        assertSent(0xDB, 3, 0, 24, 6, 1);
        // One record: 8:05, heart 72, pressure 118/76, SpO2 98, followed by done.
        watch(0xDB, 3, 1, 1, 8, 5, 72, 118, 76, 98);
        assertEquals(List.of("8:5 72 118/76 98", "done"), got.subList(got.size() - 2, got.size()));
    }
}
