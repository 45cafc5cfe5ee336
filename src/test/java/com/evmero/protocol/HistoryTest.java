/*
 * Drives the history reads of VPOperateManager through DataSession. Each test sets the function
 * report and protocol version with functions, starts a read and checks its request with
 * assertSent. It then feeds the watch's frames with watch or rawFrame and compares the lines the
 * listeners appended to got, in order, with one expected list. Most streams share one shape: a
 * request, a header frame starting with 2 that carries the day and the record count, then one
 * frame per record starting with 3, so progress and completion follow the count.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evmero.protocol.listener.data.IAllHealthDataListener;
import com.evmero.protocol.listener.data.IOriginData3Listener;
import com.evmero.protocol.listener.data.IOriginDataListener;
import com.evmero.protocol.listener.data.IRRIntervalProgressListener;
import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.listener.data.ISportModelOriginListener;
import com.evmero.protocol.listener.data.ITemptureDataListener;
import com.evmero.protocol.model.DayState;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.model.datas.SportModelOriginData;
import com.evmero.protocol.model.enums.ESportType;
import com.evmero.protocol.model.settings.ReadOriginSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** History streams (sleep, origin data, temperature, SpO2/HRV/RR origin, sport mode) assembled from the watch's frames. */
public class HistoryTest extends DataSession {
    /**
     * Both dates come from the clock, so the expected strings match whatever day the test runs on.
     * The streams below show a frame's day byte 0 reported as TODAY and day byte 1 as YESTERDAY.
     */
    static final String TODAY = LocalDate.now().toString();
    static final String YESTERDAY = LocalDate.now().minusDays(1).toString();
    /** One origin record: 08:00, 100 steps, heart 70, sport 5, BP 120/80, 1.0 kcal, 80 m, SpO2 97, HRV 50. */
    static final int[] RECORD = {8, 0, 100, 0, 70, 5, 0, 120, 80, 10, 0, 80, 0, 97, 50};
    /**
     * Function-report bit that protocolVersionPicksTheStreamAndItsFlags clears from FUNCTIONS;
     * with it off, the version-3 stream still decodes SpO2 but leaves the HRV value at 0.
     */
    static final int HRV = 1 << 21;

    /**
     * Flattens a half-hour record into one string, so a hand-built expected record and a decoded
     * one are compared only on what is printed here: date, total steps, and per record time,
     * steps, heart, pressure, kcal and distance. Sport, SpO2 and HRV are not checked by these
     * comparisons.
     */
    static String half(OriginHalfHourData d) {
        StringBuilder sb = new StringBuilder("half " + d.getDate() + " all " + d.getAllStep());
        for (OriginData o : d.getHalfHourDatas()) {
            // Locale.ROOT keeps the kcal decimal point a dot whatever the default locale is, so
            // the expected strings stay fixed.
            sb.append(String.format(Locale.ROOT, " [%02d:%02d %d hr %d bp %d/%d %.1f kcal %d m]", o.getHour(), o.getMinute(), o.getStep(),
                    o.getHeartValue(), o.getHighValue(), o.getLowValue(), o.getCalories(), o.getDistance()));
        }
        return sb.toString();
    }

    /**
     * Shared listener for the protocol-1 origin stream. Each callback appends a tagged line, so
     * the relative order of five-minute, half-hour, progress, per-day and completion events is
     * part of what the assertions check.
     */
    IOriginDataListener originListener() {
        return new IOriginDataListener() {
            public void onOringinFiveMinuteDataChange(OriginData d) { got.add("five " + d.getDate() + " " + d.getStep() + " spo2 " + d.getSpo2Value()); }
            public void onOringinHalfHourDataChange(OriginHalfHourData d) { got.add(half(d)); }
            public void onReadOriginProgress(float p) { got.add(String.format(Locale.ROOT, "progress %.2f", p)); }
            public void onReadOriginProgressDetail(int day, String date, int newDay, int allDay) { got.add("day " + date + " " + newDay + "/" + allDay); }
            public void onReadOriginComplete() { got.add("complete"); }
        };
    }

    @Test
    public void readAllHealthDataReadsSleepThenOrigin() throws Exception {
        functions(FUNCTIONS, 1);
        manager.readAllHealthData(new IAllHealthDataListener() {
            public void onSleepDataChange(String day, SleepData s) {
                got.add("sleep " + day + " " + s.getSleepDown() + "-" + s.getSleepUp() + " " + s.getDeepSleepTime() + "/" + s.getLowSleepTime()
                        + " wake " + s.getWakeCount() + " q " + s.getSleepQulity() + " " + s.getSleepLine());
            }
            public void onProgress(float p) { got.add(String.format(Locale.ROOT, "%.2f", p)); }
            public void onReadSleepComplete() { got.add("sleep done"); }
            public void onOringinFiveMinuteDataChange(OriginData d) { got.add("five " + d.getStep()); }
            public void onOringinHalfHourDataChange(OriginHalfHourData d) { got.add(half(d)); }
            public void onReadOriginComplete() { got.add("origin done"); }
        }, 1);
        // The origin request (0xD4) is only checked after the sleep stream has been fed to its
        // end, so the sleep read comes first.
        assertSent(0xD1, 1, 0, 0, 0, 1);
        // Sleep header: day 0 with one record.
        watch(0xD1, 2, 0, 1, 0, 14, 0);
        // 23:10-06:40, deep 120, light 300, 2 wakes, quality 4, six slots 0 1 2 1 0 1 at two bits each
        watch(0xD1, 3, 0, 1, 0, 23, 10, 6, 40, 120, 0, 0x2C, 1, 2, 4, 6, 0, 0x64, 4);
        assertSent(0xD4, 1, 0, 1, 0, 1);
        watch(0xD4, 2, 0, 2, 0);
        // First origin record, full length, so it carries RECORD's SpO2 and HRV bytes.
        watch(0xD4, concat(new int[]{3, 0, 1, 0}, RECORD));
        // Second record at 08:25 with 50 steps, heart 90, sport 3, no pressure, 5 tenths of a kcal
        // and 40 m. It is two bytes shorter than RECORD, with no SpO2 or HRV, and is still
        // decoded. It lies in the same half hour as 08:00, so both records fold into one half-hour
        // record.
        watch(0xD4, 3, 0, 2, 0, 8, 25, 50, 0, 90, 3, 0, 0, 0, 5, 0, 40, 0);
        // The progress values fit sleep taking the first tenth and the two origin records nine
        // tenths, half each: 0.10 + 0.45 = 0.55 after the first, then 1.00. A final 1.00 follows
        // origin done.
        assertEquals(Arrays.asList("sleep " + TODAY + " 23:10-06:40 120/300 wake 2 q 4 012101", "0.10", "sleep done",
                "five 100", "0.55", "five 50", half(halfOf(TODAY)), "1.00", "origin done", "1.00"), got);
    }

    /**
     * Expected half-hour record of the two records above. Steps 100+50 = 150, sport 5+3 = 8, kcal
     * 1.0+0.5 = 1.5 and distance 80+40 = 120 are summed. Heart is the mean of 70 and 90 = 80, and
     * the pressure 120/80 is that of the only record that has one.
     */
    static OriginHalfHourData halfOf(String date) {
        return new OriginHalfHourData(date, List.of(new OriginData(date, 8, 0, 150, 80, 8, 120, 80, 1.5, 120, 0, 0)), 150);
    }

    @Test
    public void streamFramesOutsideTheCurrentDayOrTooShortAreDroppedAndEndEarly() throws Exception {
        functions(FUNCTIONS, 1);
        // Reading starts at day 0 of three days; the 3 is sent in the request and the per-day
        // callbacks count newDay/allDay against it, so each finished day adds a third to the
        // progress.
        manager.readOriginDataFromDay(W, originListener(), 0, 1, 3);
        assertSent(0xD4, 1, 0, 1, 0, 3);
        watch(0xD4, 2, 0, 1, 0);
        watch(0xD4, concat(new int[]{3, 5, 1, 0}, RECORD));          // another day
        rawFrame(0xD4, 3, 0, 1);           // too short
        // Only this record of the day reaches the listener. Under protocol 1 the five-minute line
        // shows SpO2 0 although RECORD carries 97.
        watch(0xD4, concat(new int[]{3, 0, 1, 0}, RECORD));
        // A header for day 1 with zero records still yields a half-hour record with total 0 and
        // moves progress to 0.67.
        watch(0xD4, 2, 1, 0, 0);                                   // a day without records
        // Ends the read early: complete is reported after two of the three days. The header for
        // day 2 fed afterwards adds no line.
        watch(0xD4, 4);                                            // no more data
        watch(0xD4, 2, 2, 1, 0);
        assertEquals(Arrays.asList("day " + TODAY + " 1/3", "five " + TODAY + " 100 spo2 0",
                half(new OriginHalfHourData(TODAY, List.of(new OriginData(TODAY, 8, 0, 100, 70, 5, 120, 80, 1.0, 80, 0, 0)), 100)),
                "progress 0.33", "day " + YESTERDAY + " 2/3", "half " + YESTERDAY + " all 0", "progress 0.67", "complete"), got);
    }

    @Test
    public void protocolVersionPicksTheStreamAndItsFlags() throws Exception {
        // Protocol version 3 with the HRV bit cleared. The protocol-1 listener type gets no
        // request at all, while IOriginData3Listener is served by the 0xD2 stream.
        functions(FUNCTIONS & ~HRV, 3);
        manager.readOriginData(W, originListener(), 1);
        assertTrue(sentAll().isEmpty());
        manager.readOriginData(W, new IOriginData3Listener() {
            public void onOriginFiveMinuteListDataChange(List<OriginData> list) { got.add("list " + list.size() + " spo2 " + list.get(0).getSpo2Value() + " hrv " + list.get(0).getHrvValue()); }
            public void onOriginHalfHourDataChange(OriginHalfHourData d) { got.add("half " + d.getAllStep()); }
            public void onReadOriginProgress(float p) { }
            public void onReadOriginProgressDetail(int day, String date, int newDay, int allDay) { }
            public void onReadOriginComplete() { got.add("complete"); }
        }, 1);
        assertSent(0xD2, 1, 0, 1, 0, 1, 1);
        watch(0xD2, 2, 0, 1, 0);
        watch(0xD2, concat(new int[]{3, 0, 1, 0}, RECORD));
        // Version 3 delivers five-minute records as a list. Here SpO2 97 is decoded, HRV stays 0
        // with its bit cleared, and the half-hour total is RECORD's 100 steps.
        assertEquals(Arrays.asList("list 1 spo2 97 hrv 0", "half 100", "complete"), got);

        // With protocol version 5, readAllHealthData still sends the sleep request, but it logs a
        // warning under the tag VPLogger that names version 5 and readAllHealthData.
        functions(FUNCTIONS, 5);
        manager.readAllHealthData(new IAllHealthDataListener() {
            public void onSleepDataChange(String day, SleepData s) { }
            public void onProgress(float p) { }
            public void onReadSleepComplete() { got.add("sleep done"); }
            public void onOringinFiveMinuteDataChange(OriginData d) { }
            public void onOringinHalfHourDataChange(OriginHalfHourData d) { }
            public void onReadOriginComplete() { }
        }, 1);
        // Cleared so the log check below sees only what this read writes.
        ShadowLog.clear();
        watch(0xD1, 2, 0, 0, 0);
        assertSent(0xD1, 1, 0, 0, 0, 1);
        assertTrue(ShadowLog.getLogsForTag("VPLogger").stream().anyMatch(l -> l.msg.contains("5,不要调用readAllHealthData")));
    }

    @Test
    public void sleepCurveFollowsPrecisionAndDropsTruncatedRecords() throws Exception {
        // With PRECISION_SLEEP the sleep curve takes one byte per slot instead of two bits, as the
        // expected 034 from the bytes 0,3,4 shows.
        functions(FUNCTIONS | PRECISION_SLEEP, 1);
        manager.readSleepDataSingleDay(W, new ISleepDataListener() {
            public void onSleepDataChange(String day, SleepData s) { got.add(s.getDate() + " " + s.getSleepDown() + " " + s.getSleepLine()); }
            public void onSleepProgress(float p) { got.add(String.format(Locale.ROOT, "%.1f", p)); }
            public void onSleepProgressDetail(String day, int psDay) { got.add("day " + day + " " + psDay); }
            public void onReadSleepComplete() { got.add("complete"); }
        }, 1, 1);
        assertSent(0xD1, 1, 1, 0, 0, 1);
        // Header for day 1 with two records. Progress moves in halves and reaches 1.0 even though
        // the second record is dropped.
        watch(0xD1, 2, 1, 2, 0, 30, 0);
        // 22:00 to 07:00, deep 60, light 90, 1 wake, quality 3, slot count 3,0, then one curve
        // byte per slot: 0, 3, 4.
        watch(0xD1, 3, 1, 1, 0, 22, 0, 7, 0, 60, 0, 90, 0, 1, 3, 3, 0, 0, 3, 4);
        // The slot count of 4 is followed by only three curve bytes, so the whole record is
        // discarded and no sleep line appears for it.
        watch(0xD1, 3, 1, 2, 0, 13, 0, 14, 0, 10, 0, 20, 0, 0, 1, 4, 0, 1, 1, 1);   // its fourth slot is missing
        assertEquals(Arrays.asList("day " + YESTERDAY + " 1", "0.5", YESTERDAY + " 22:00 034", "1.0", "complete"), got);
    }

    @Test
    public void temperatureSpo2hHrvRrAndSportModelStreamsDecode() throws Exception {
        functions(FUNCTIONS, 1);
        VPOperateManager m = manager;
        // The cast picks the temperature overload, since Recorder implements several listener
        // interfaces.
        m.readTemptureDataBySetting(W, (ITemptureDataListener) new Recorder(), new ReadOriginSetting(0, 1, true, 3));
        assertSent(0xD3, 1, 0, 1, 0, 1);
        watch(0xD3, 2, 0, 1, 0);
        // Time 9:30, then 0x6E,1 = 366 and 0x5C,1 = 348 little-endian, reported in tenths as 36.6
        // and 34.8.
        watch(0xD3, 3, 0, 1, 0, 9, 30, 0x6E, 1, 0x5C, 1);
        m.readSpo2hOrigin(W, new Recorder(), 1);
        assertSent(0xD7, 1, 0, 1, 0, 1, 1);
        watch(0xD7, 2, 0, 1, 0);
        // Time 2:15, SpO2 95, heart 60, breath 14.
        watch(0xD7, 3, 0, 1, 0, 2, 15, 95, 60, 14);
        m.readHRVOrigin(W, new Recorder(), 1);
        assertSent(0xDC, 1, 0, 1, 0, 1);
        watch(0xDC, 2, 0, 1, 0);
        // Time 3:00, HRV 45, heart 58; the minute prints as 0 because Recorder concatenates the
        // int.
        watch(0xDC, 3, 0, 1, 0, 3, 0, 45, 58);
        // DayState.YESTERDAY puts day byte 1 into the request, and the decoded records carry the
        // YESTERDAY date.
        m.readRRIntervalByDay(W, (IRRIntervalProgressListener) new Recorder(), DayState.YESTERDAY, 0);
        assertSent(0xDD, 1, 1, 1, 0, 1);
        watch(0xDD, 2, 1, 1, 0);
        // Time 4:5:6, a count of 2, then intervals 0x20,3 = 800 and 0x40,3 = 832 little-endian.
        watch(0xDD, 3, 1, 1, 0, 4, 5, 6, 2, 0x20, 3, 0x40, 3);
        m.readSportModelOrigin(W, new ISportModelOriginListener() {
            public void onSportModelOriginChange(SportModelOriginData d) {
                got.add("sport " + d.getStartTime() + " type " + d.getSportType() + " " + d.getMinutes() + " min " + d.getAllStep() + " steps "
                        + d.getKcal() + " kcal " + d.getDistance() + " m hr " + Arrays.toString(d.getHeartRates()));
            }
            public void onReadOriginProgress(float p) { }
            public void onReadOriginProgressDetail(int day, String date, int newDay, int allDay) { }
            public void onReadOriginComplete() { got.add("sport complete"); }
        });
        assertSent(0xD6, 1, 0, 0, 0, 1);
        // The sport header holds 24,5,17,7,30, which gives 2024-05-17 07:30, then type 1. Next,
        // 0x2C,1 is 300 steps, 100,0 is 100 tenths = 10.0 kcal and 0xF4,1 is 500 m. The two minute
        // frames after it each add one heart rate.
        watch(0xD6, 2, 0, 2, 0, 1, 24, 5, 17, 7, 30, 1, 0x2C, 1, 100, 0, 0xF4, 1);
        watch(0xD6, 3, 0, 1, 0, 100, 0x96, 0);
        watch(0xD6, 3, 0, 2, 0, 110, 0x96, 0);
        // The start answer 1,1,1,1 decodes to operate 1, success, running, sport type 1 and crc 0.
        m.startMultSportModel(W, d -> got.add("state " + d.getOperate() + " " + d.isSuccess() + " " + d.isRunning() + " " + d.getSportType() + " " + d.getCrc()), ESportType.OUTDOOR_RUN);
        assertSent(0xBD, 1, 0, 1);
        watch(0xBD, 1, 1, 1, 1);
        // The stop listener receives both the 0xBD answer (operate 3, crc 0) and the later 0xBE
        // frame (operate 4), whose 0x34,0x12 is crc 0x1234 little-endian, printed in hex.
        m.stopSportModel(W, d -> got.add("state " + d.getOperate() + " " + d.isRunning() + " crc " + Integer.toHexString(d.getCrc())));
        assertSent(0xBD, 3);
        watch(0xBD, 3, 1, 0, 0);
        watch(0xBE, 4, 1, 0x34, 0x12);
        assertEquals(Arrays.asList("temp " + TODAY + " 9:30 36.6/34.8", "complete", "spo2 2:15 95 60 14", "complete", "hrv 3:0 45 58", "complete",
                "rr " + YESTERDAY + " 4:5:6 [800, 832]", "complete",
                "sport 2024-05-17 07:30:00 type 1 2 min 300 steps 10.0 kcal 500 m hr [100, 110]", "sport complete",
                "state 1 true true 1 0", "state 3 false crc 0", "state 4 false crc 1234"), got);
    }

    /** Records the per-day lists of the temperature, SpO2, HRV and RR streams. */
    class Recorder implements ITemptureDataListener, com.evmero.protocol.listener.data.ISpo2hOriginDataListener,
            com.evmero.protocol.listener.data.IHRVOriginDataListener, IRRIntervalProgressListener {
        public void onTemptureDataListDataChange(List<com.evmero.protocol.model.datas.TemptureData> l) {
            l.forEach(d -> got.add("temp " + d.getDate() + " " + d.getHour() + ":" + d.getMinute() + " " + d.getTempture() + "/" + d.getBaseTempture()));
        }
        public void onSpo2hOriginListDataChange(List<com.evmero.protocol.model.datas.Spo2hOriginData> l) {
            l.forEach(d -> got.add("spo2 " + d.getHour() + ":" + d.getMinute() + " " + d.getSpo2Value() + " " + d.getHeartValue() + " " + d.getBreathValue()));
        }
        public void onHRVOriginListDataChange(List<com.evmero.protocol.model.datas.HRVOriginData> l) {
            l.forEach(d -> got.add("hrv " + d.getHour() + ":" + d.getMinute() + " " + d.getHrvValue() + " " + d.getHeartValue()));
        }
        public void onRRIntervalListDataChange(List<com.evmero.protocol.model.datas.RRIntervalData> l) {
            l.forEach(d -> got.add("rr " + d.getDate() + " " + d.getHour() + ":" + d.getMinute() + ":" + d.getSecond() + " " + Arrays.toString(d.getRrValues())));
        }
        public void onReadOriginProgress(float p) { }
        public void onReadOriginProgressDetail(int day, String date, int newDay, int allDay) { }
        /**
         * The four streams share this one completion line, so each shows up once after its own
         * records in the expected list.
         */
        public void onReadOriginComplete() { got.add("complete"); }
    }
}
