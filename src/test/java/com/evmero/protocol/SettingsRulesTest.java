/*
 * Checks two rules that the settings commands depend on. First, a function report (0xA3) decides
 * which commands are sent at all, and each new report replaces the previous one. Second, the
 * locally stored alarm and text-alarm lists are reconciled with what the watch returns. Gated or
 * refused operations are seen as nothing in sentAll, and as the operation code given to the
 * listener.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertEquals;

import com.evmero.protocol.model.datas.AlarmData2;
import com.evmero.protocol.model.datas.TextAlarmData;
import com.evmero.protocol.model.enums.EMultiAlarmOprate;
import com.evmero.protocol.model.settings.Alarm2Setting;
import com.evmero.protocol.model.settings.TextAlarm2Setting;
import com.evmero.protocol.util.Alarm2Store;
import com.evmero.protocol.util.Alarm2Util;
import com.evmero.protocol.util.TextAlarmStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** The rules the settings rest on: the function report gates the commands; the local alarm lists follow the watch. */
public class SettingsRulesTest extends WatchSession {

    @Test
    public void functionReportGatesTheCommands() {
        login(1, 0);
        // Only the sedentary reminder (bit 6) and the screen light (bit 15).
        watch(0xA3, 0, 0, 0x40, 0x80, 0, 0, 0, 0, 1);
        manager.readLongSeat(W, (ok, s) -> { });
        assertSent(0xAE, 2);
        manager.readScreenLight(W, (ok, s) -> { });
        assertSent(0xBC, 2);
        manager.readScreenLightTime(W, (ok, s) -> { });
        manager.readWomenState(W, (ok, s) -> { });
        manager.startCamera(W, state -> { });
        manager.readAlarm2(W, data -> { });
        manager.settingWeatherStatusInfo(W, null, (ok, s) -> { });
        // Every other call here is gated by a function bit that this report leaves clear, so none
        // sends a frame.
        assertEquals(0, sentAll().size());
        watch(0xA3, 0, 0, 0, 0, 0, 0, 0, 0, 1);
        manager.readLongSeat(W, (ok, s) -> { });
        // The all-clear report withdraws the sedentary bit the earlier report set.
        assertEquals("a new report replaces the old", 0, sentAll().size());
    }

    @Test
    public void localAlarmListsFollowTheWatch() {
        login(1, 0);
        // The third function byte is 0xF7, the only byte here not ALL.
        watch(0xA3, 0, 0, ALL, ALL, 0xF7, ALL, 1, 0, 3);
        Alarm2Store store = Alarm2Store.getInstance(RuntimeEnvironment.getApplication());
        for (int id = 1; id <= 2; id++) {
            Alarm2Setting kept = new Alarm2Setting(7, id, 0, 0, true);
            kept.setAlarmId(id);
            kept.setBluetoothAddress(MAC);
            // Two alarms, ids 1 and 2, are stored locally for this watch's address before reading
            // from the watch.
            store.updateAlarm(kept);
        }
        manager.readAlarm2(W, got::add);
        sent();
        // The watch reports only alarm id 2, at 8:00, so the local list loses id 1 and takes the
        // watch's hour for id 2.
        watch(0xD5, 2, 1, 1, 2, 8, 0, 0, 0, 1);
        assertEquals("an alarm the watch no longer holds is dropped", List.of(2), ids(manager.getAlarm2List()));
        assertEquals(8, manager.getAlarm2List().get(0).getHour());

        Alarm2Setting moved = new Alarm2Setting(9, 0, 0, 0, true);
        moved.setAlarmId(2);
        manager.modifyAlarm2(W, got::add, moved);
        sent();
        // A failing reply to the modify request; the local alarm keeps hour 8, not the 9 that was
        // asked for.
        watch(0xD5, 1, 0, 0, 2);
        assertEquals(EMultiAlarmOprate.SETTING_FAIL, ((AlarmData2) last()).getOprate());
        assertEquals("a refused change keeps the list", 8, manager.getAlarm2List().get(0).getHour());

        // Fills the local list to Alarm2Util.MAX_ALARM with new ids from 3 upward. The loop ends
        // only because each updateAlarm grows getAlarm2List by one.
        for (int id = 3; manager.getAlarm2List().size() < Alarm2Util.MAX_ALARM; id++) {
            Alarm2Setting more = new Alarm2Setting(10, 0, 0, 0, true);
            more.setAlarmId(id);
            more.setBluetoothAddress(MAC);
            store.updateAlarm(more);
        }
        // With the list full, the add is refused locally: no frame is sent and the listener gets
        // ALARM_FULL.
        manager.addAlarm2(W, got::add, new Alarm2Setting(11, 0, 0, 0, true));
        assertEquals(0, sentAll().size());
        assertEquals(EMultiAlarmOprate.ALARM_FULL, ((AlarmData2) last()).getOprate());

        watch(0xA3, 0, 0, ALL, ALL, ALL, ALL, 1, 0, 3);
        // 61 ASCII characters are 61 bytes, one over the limit, so nothing is sent.
        manager.addTextAlarm(W, got::add, new TextAlarm2Setting(9, 0, 0, 0, true, "x".repeat(61)));
        assertEquals("over 60 bytes of text", 0, sentAll().size());
        TextAlarm2Setting old = new TextAlarm2Setting(6, 0, 0, 0, true, "old");
        old.setAlarmId(5);
        old.setBluetoothAddress(MAC);
        TextAlarmStore.getInstance(RuntimeEnvironment.getApplication()).updateAlarm(old);
        manager.readTextAlarm(W, got::add);
        sent();
        // A reply with no text alarms reports READ_SUCCESS and clears the stored text alarm with
        // id 5.
        watch(0xD5, 2, 0, 0);
        assertEquals(EMultiAlarmOprate.READ_SUCCESS, ((TextAlarmData) last()).getOprate());
        assertEquals("a watch with no text alarms empties the list", 0, manager.getTextAlarmList().size());
    }

    static List<Integer> ids(List<? extends Alarm2Setting> alarms) {
        return alarms.stream().map(Alarm2Setting::getAlarmId).collect(Collectors.toList());
    }
}
