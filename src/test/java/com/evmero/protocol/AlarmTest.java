/*
 * Drives the manager's alarm calls against a simulated watch in one session. Each call is checked
 * by the exact bytes it sends, then answered with watch frames whose parsed result the callback
 * appends to got, read back with last(). The steps depend on one another. The lists filled by the
 * read replies are what later deletes look up. The function reports fed in with 0xA3 change which
 * kind of multi-alarm the manager serves.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evmero.protocol.model.datas.AlarmData2;
import com.evmero.protocol.model.datas.TextAlarmData;
import com.evmero.protocol.model.enums.EMultiAlarmOprate;
import com.evmero.protocol.model.settings.Alarm2Setting;
import com.evmero.protocol.model.settings.AlarmSetting;
import com.evmero.protocol.model.settings.TextAlarm2Setting;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** Alarms version one, the multi-alarms and the text alarms: read, add, modify, delete. */
public class AlarmTest extends WatchSession {

    @Test
    public void alarms() {
        login(1, 0);
        manager.settingAlarm(W, (ok, alarms) -> got.add(alarms), List.of(new AlarmSetting(7, 30, true), new AlarmSetting(8, 0, false)));
        // The two settings appear in order after a count of 2, each as hour, minute and 1 or 0 for
        // the on flag.
        assertSent(0xA5, 1, 0, 2, 7, 30, 1, 8, 0, 0);
        manager.readAlarm(W, (ok, alarms) -> got.add(alarms));
        assertSent(0xA5, 2);
        // The reply carries a single alarm ending in 6, 45, 1, so the read result holds exactly
        // one alarm with minute 45.
        watch(0xA5, 2, 1, 1, 6, 45, 1);
        List<?> v1 = (List<?>) last();
        assertEquals(1, v1.size());
        assertEquals(45, ((AlarmSetting) v1.get(0)).getMinute());

        // A watch with multi-alarms but no text alarms (function bit 19 clear).
        watch(0xA3, 0, 0, ALL, ALL, 0xF7, ALL, 1, 0, 3);
        manager.addAlarm2(W, got::add, new Alarm2Setting(6, 0, 0b11111, 0, true));
        assertSent(0xD5, 1, 0, 0, 1, 6, 0, 0b11111, 0, 1);
        watch(0xD5, 1, 1, 0, 1);
        AlarmData2 data = (AlarmData2) last();
        assertEquals(EMultiAlarmOprate.SETTING_SUCCESS, data.getOprate());
        // The id from the watch's reply is joined to the device address as MAC + "-1".
        assertEquals(MAC + "-1", data.getAlarm2SettingList().get(0).getMAFlag());

        Alarm2Setting changed = new Alarm2Setting(6, 30, 0, 2, false);
        // The id targets the alarm added above, and the modify frame carries id 1 with the new
        // 6:30 fields.
        changed.setAlarmId(1);
        manager.modifyAlarm2(W, got::add, changed);
        assertSent(0xD5, 1, 0, 0, 1, 6, 30, 0, 2, 0);
        watch(0xD5, 1, 1, 0, 1);
        assertEquals(30, ((AlarmData2) last()).getAlarm2SettingList().get(0).getMinute());

        manager.readAlarm2(W, got::add);
        assertSent(0xD5, 2);
        // The read reply comes in two frames, each holding one alarm, with ids 1 and 4. The list
        // reaches 2 only after both have arrived.
        watch(0xD5, 2, 2, 1, 1, 6, 30, 0, 2, 0);
        watch(0xD5, 2, 2, 2, 4, 7, 15, 0b1100000, 1, 1);
        data = (AlarmData2) last();
        assertEquals(EMultiAlarmOprate.READ_SUCCESS, data.getOprate());
        assertEquals(2, manager.getAlarm2List().size());

        // The alarm is looked up by id 4 from the read above, so the delete depends on that read
        // having filled the list.
        Alarm2Setting weekend = manager.getAlarm2List().stream().filter(a -> a.getAlarmId() == 4).findFirst().get();
        assertEquals(0b1100000, weekend.getWeek());
        manager.deleteAlarm2(W, got::add, weekend);
        // The delete frame carries only the alarm id, 4.
        assertSent(0xD5, 3, 0, 0, 4);
        watch(0xD5, 3, 1, 0, 4);
        assertEquals(EMultiAlarmOprate.DELETE_SUCCESS, ((AlarmData2) last()).getOprate());
        // After the watch confirms the delete, one alarm is left in the manager's list.
        assertEquals(1, manager.getAlarm2List().size());

        // The same watch with text alarms.
        watch(0xA3, 0, 0, ALL, ALL, ALL, ALL, 1, 0, 3);
        String pills = "Take the pills with water";
        manager.addTextAlarm(W, got::add, new TextAlarm2Setting(9, 0, 0, 0, true, pills));
        // A text alarm goes out as a head frame carrying its fields and the text length, followed
        // by frames whose payloads join back into the text.
        List<byte[]> frames = sentAll();
        assertArrayEquals(AbstractBleOperate.frame((byte) 0xD5, 1, 0, 2, 1, 9, 0, 0, 0, 1, pills.length()), frames.get(0));
        assertEquals(pills, text(frames.subList(1, frames.size())));
        watch(0xD5, 1, 1, 2, 1);
        assertEquals(pills, ((TextAlarmData) last()).getTextAlarm2SettingList().get(0).getContent());

        manager.readTextAlarm(W, got::add);
        assertSent(0xD5, 2);
        String walk = "Walk";
        // Each alarm head is followed by the frames of its own text, so the id 3 head that follows
        // gets "Walk".
        watch(0xD5, 2, 2, 1, 1, 9, 0, 0, 0, 1, pills.length());
        watchText(0xD5, 4, pills);
        watch(0xD5, 2, 2, 2, 3, 18, 0, 0, 0, 1, walk.length());
        watchText(0xD5, 4, walk);
        TextAlarmData texts = (TextAlarmData) last();
        assertEquals(EMultiAlarmOprate.READ_SUCCESS, texts.getOprate());
        assertEquals(walk, manager.getTextAlarmList().stream().filter(a -> a.getAlarmId() == 3).findFirst().get().getContent());

        TextAlarm2Setting later = new TextAlarm2Setting(9, 30, 0, 0, true, pills);
        later.setAlarmId(1);
        manager.modifyTextAlarm(W, got::add, later);
        // For a text alarm, byte 3 of the first modify frame is -1, which is 0xFF as a signed
        // byte.
        assertEquals(-1, sentAll().get(0)[3]);
        watch(0xD5, 1, 1, -1, 1);
        manager.deleteTextAlarm(W, got::add, later);
        assertSent(0xD5, 3, 0, 0, 1);
        watch(0xD5, 3, 1, 0, 1);
        texts = (TextAlarmData) last();
        assertEquals(EMultiAlarmOprate.DELETE_SUCCESS, texts.getOprate());
        // Only "Walk" remains, so the delete removed the id 1 alarm from the list the callback
        // returns.
        assertEquals(List.of(walk), texts.getTextAlarm2SettingList().stream().map(TextAlarm2Setting::getContent).collect(Collectors.toList()));
    }
}
