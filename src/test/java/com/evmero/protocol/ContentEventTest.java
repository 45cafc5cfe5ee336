/*
 * Pushes content to a simulated watch and feeds in the events it raises, all in one session.
 * Outgoing calls are checked by their sent frames. Incoming frames are checked by what the
 * registered listeners append to got. Recorder implements the phone-control listener and prefixes
 * each entry with its tag, so the test can tell which of several registered listeners received an
 * event. Later steps rely on listeners registered earlier staying registered.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evmero.protocol.listener.data.IDeviceControlPhoneModelState;
import com.evmero.protocol.listener.data.IReportGpsDataListener;
import com.evmero.protocol.listener.data.IWeatherStatusDataListener;
import com.evmero.protocol.model.datas.MusicData;
import com.evmero.protocol.model.datas.WeatherData2;
import com.evmero.protocol.model.datas.weather.WeatherData;
import com.evmero.protocol.model.enums.ESocailMsg;
import com.evmero.protocol.model.settings.ChantingSetting;
import com.evmero.protocol.model.settings.ContentSetting;
import com.evmero.protocol.model.settings.GpsLatLongSetting;
import com.evmero.protocol.model.settings.GpsLatLongSettingFromApp;
import com.evmero.protocol.model.settings.KaabaSetting;
import com.evmero.protocol.model.settings.SoldierContentSetting;
import com.evmero.protocol.model.settings.WeatherStatusSetting;

import org.junit.Test;

import java.util.List;

/** Messages, soldier content and SOS, GPS, Kaaba and chanting, weather, music, camera and the watch's control events. */
public class ContentEventTest extends WatchSession {

    /** Records each event as tag.method. */
    class Recorder implements IDeviceControlPhoneModelState {
        final String tag;
        Recorder(String tag) { this.tag = tag; }
        /**
         * Entries such as "music.nextMusic" show which Recorder was called and which method.
         */
        void add(String event) { got.add(tag + "." + event); }
        public void cliencePhone() { add("cliencePhone"); }
        public void rejectPhone() { add("rejectPhone"); }
        public void inPttModel() { add("inPttModel"); }
        public void outPttModel() { add("outPttModel"); }
        public void knocknotify(int step) { add("knocknotify " + step); }
        public void sos() { add("sos"); }
        public void nextMusic() { add("nextMusic"); }
        public void oprateMusicFail() { add("oprateMusicFail"); }
        public void oprateMusicSuccess() { add("oprateMusicSuccess"); }
        public void pauseAndPlayMusic() { add("pauseAndPlayMusic"); }
        public void pauseMusic() { add("pauseMusic"); }
        public void playMusic() { add("playMusic"); }
        public void previousMusic() { add("previousMusic"); }
        public void voiceDown() { add("voiceDown"); }
        public void voiceUp() { add("voiceUp"); }
    }

    @Test
    public void contentAndEvents() {
        login(1, 1);
        manager.sendSocialMsgContent(W, new ContentSetting(ESocailMsg.WECHAT, "Amy", "see you at eight"));
        List<byte[]> frames = sentAll();
        // Only the first four bytes of the first frame are compared. The & 0xFF reads 0xCD as 205
        // rather than as a negative byte.
        assertEquals(List.of(0xCD, 2, 2, 1), List.of(frames.get(0)[0] & 0xFF, (int) frames.get(0)[1], (int) frames.get(0)[2], (int) frames.get(0)[3]));
        // The name and the message are joined by a NUL character across the frames' payloads.
        assertEquals("Amy\0see you at eight", text(frames));

        manager.sendG15MsgContent(W, "com.chat", "hi", got::add);
        assertEquals(ESocailMsg.G15MSG.getValue(), sent()[1]);
        // A text frame from the watch reaches the callback given to sendG15MsgContent as one
        // string.
        watchText(0xCD, 0xFE, "Thanks, see you there");
        assertEquals("Thanks, see you there", last());

        manager.sendToSoldierContent(W, new SoldierContentSetting("hold"), got::add);
        assertEquals("hold", text(List.of(sent())));
        watch(0xCD, 0xFF, 1);
        assertEquals(1, last());

        manager.sendToSoldierCommand(W, got::add);
        assertSent(0xB7, 5);
        watch(0xB7, 5, 1);
        assertEquals(1, last());
        manager.settingSOSListener(() -> got.add("sos"));
        watch(0xB7, 1);
        // A one-byte 0xB7, 1 frame reaches the SOS listener registered just above.
        assertEquals("sos", last());
        manager.settingPttModelListener(new Recorder("ptt"));
        watch(0xB7, 4, 1);
        assertEquals("ptt.inPttModel", last());
        // Besides calling the listener, the manager answers the watch's frame by sending 0xB7, 4,
        // 1 back.
        assertSent(0xB7, 4, 1);

        manager.settingGpsLatLon(W, got::add, new GpsLatLongSetting(22.543096, 114.057865));
        // Coordinates go out as 32-bit little-endian integers in millionths of a degree, so
        // 22.543096 becomes 22543096.
        assertSent(0xC9, concat(new int[]{1, 0}, le32(22543096), le32(114057865)));
        watch(0xC9, 1, 1);
        assertEquals(true, last());
        manager.settingKaaba(W, new KaabaSetting(true), (ok, open) -> got.add(open));
        assertSent(0xC9, 3, 0, 1);
        watch(0xC9, 3, 1, 0);
        // The callback reports the state in the reply, 0 read as false, not the true that was
        // requested.
        assertEquals(false, last());
        manager.readChantingData(W, new ChantingSetting(2024, 6, 1), (y, m, d, count) -> got.add(y + "-" + m + "-" + d + " " + count));
        assertSent(0xC9, 2, 0, 24, 6, 1);
        // The count 300 arrives low byte first, and the year 24 is reported as 2024.
        watch(0xC9, 2, 1, 24, 6, 1, 300 & 0xFF, 300 >> 8);
        assertEquals("2024-6-1 300", last());
        manager.setReportGps(W, true, new IReportGpsDataListener() {
            public void onReportGpsSwitch(boolean open) { got.add(open); }
            public void onReportGpsData(double latitude, double longitude) { got.add(latitude + "," + longitude); }
        });
        assertSent(0xC9, 4, 1, 1);
        watch(0xC9, 4, 1, 1);
        assertEquals(true, last());
        watch(0xC9, concat(new int[]{4, 2}, le32(-33868820), le32(151209290)));
        // Incoming coordinates use the same encoding in reverse: -33868820 becomes -33.86882.
        assertEquals("-33.86882,151.20929", last());
        manager.settingRequestAppReportGpsDataListener(() -> got.add("gps please"));
        watch(0xC9, 5);
        assertEquals("gps please", last());
        manager.settingGpsLatLonfromApp(W, new GpsLatLongSettingFromApp(1.5, -2.25));
        // 1.5 and -2.25 are sent as 1500000 and -2250000.
        assertSent(0xC9, concat(new int[]{5, 0}, le32(1500000), le32(-2250000)));

        IWeatherStatusDataListener weather = (ok, status) -> got.add(List.of(ok, status.isOpen(), status.isCelsius()));
        manager.settingWeatherData(W, new WeatherData("Paris", 3, -2, 7), weather);
        // The temperatures are sent as signed bytes, followed by the city's length, 5, and its
        // characters.
        assertSent(0xCC, 1, 0, 3, -2, 7, 5, 'P', 'a', 'r', 'i', 's');
        watch(0xCC, 1, 1, 1, 1);
        assertEquals(List.of(true, true, true), last());
        manager.settingWeatherStatusInfo(W, new WeatherStatusSetting(true, false), weather);
        assertSent(0xCC, 3, 0, 1, 0);
        manager.readWeatherStatusInfo(W, weather);
        assertSent(0xCC, 2);
        watch(0xCC, 2, 1, 0, 1);
        assertEquals(List.of(true, false, true), last());
        watch(0xA3, 0, 0, ALL, ALL, ALL, ALL, 2, 1, 3);
        manager.settingWeatherData(W, new WeatherData("Paris", 3, -2, 7), weather);
        // After the second function report, the first weather call sends nothing at all.
        assertEquals("version one is refused on a version-two watch", 0, sentAll().size());
        manager.settingWeatherData2(W, List.of(new WeatherData2(2024, 6, 1, 1, 18, 26), new WeatherData2(2024, 6, 2, 2, -1, 25)), weather);
        frames = sentAll();
        // Each day goes in its own frame. The frames differ in the byte before the shared 2 (1,
        // then 2), and each carries one day with its year as 24.
        assertArrayEquals(AbstractBleOperate.frame((byte) 0xCC, 4, 0, 1, 2, 24, 6, 1, 1, 18, 26), frames.get(0));
        assertArrayEquals(AbstractBleOperate.frame((byte) 0xCC, 4, 0, 2, 2, 24, 6, 2, 2, -1, 25), frames.get(1));

        manager.settingMusicData(W, new MusicData("Song", 60, true), new Recorder("music"));
        assertSent(0xCB, 1, 0, 1, 60, 4, 'S', 'o', 'n', 'g');
        watch(0xDB, 2, 4);
        // A 0xDB frame reaches the Recorder that was passed with the music data.
        assertEquals("music.nextMusic", last());
        manager.settingDeviceControlPhone(new Recorder("control"));
        watch(0xDB, 1, 6, 2);
        assertEquals("control.knocknotify 2", last());
        manager.settingPhoneListener(new Recorder("phone"));
        watch(0xCF, 2);
        // This frame reaches both the control and the phone Recorders, in that order, so
        // registering the second does not replace the first.
        assertEquals(List.of("control.cliencePhone", "phone.cliencePhone"), got.subList(got.size() - 2, got.size()));
        watch(0xCE, 6);
        // The music Recorder from earlier is still registered and receives this event.
        assertEquals("music.voiceUp", last());
        manager.settingKnocknotifyListener(new Recorder("knock"));
        watch(0xD0, 3);
        assertEquals("knock.knocknotify 3", last());

        manager.startCamera(W, got::add);
        assertSent(0xAA, 1);
        watch(0xAA, 1, 1);
        assertEquals(1, last());
        watch(0xAA, 3, 1);
        // A frame the test never asked for, 0xAA, 3, still reaches startCamera's callback with the
        // value 3.
        assertEquals("take a photo", 3, last());
        manager.stopCamera(W, got::add);
        assertSent(0xAA, 2);
        watch(0xAA, 2, 0);
        // The stop reply's 0 is passed to the callback as it is.
        assertEquals("refused", 0, last());
    }
}
