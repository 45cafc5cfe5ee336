/*
 * Checks one-shot reads and live detections of VPOperateManager. Each call's request frame is
 * matched with assertSent, the watch's reply is fed with watch, and the listener's formatted line
 * is appended to got. The second test shows that, on the same command, replies of another
 * operation or of short length never reach the listener.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertEquals;

import com.evmero.protocol.model.enums.EBPDetectModel;

import org.junit.Test;

import java.util.Arrays;

/** Live measurements through VPOperateManager, each command checked on the wire and each reply decoded. */
public class LiveMeasureTest extends DataSession {

    @Test
    public void measurementsSendTheirCommandAndDecodeTheReplies() {
        functions(FUNCTIONS, 1);
        manager.readBattery(W, d -> got.add("battery " + d.getPercent() + " " + d.getState()));
        assertSent(0xAF, 2);
        watch(0xAF, 2, 87, 1);
        manager.readSportStep(W, d -> got.add("steps " + d.getStep() + " " + d.getDistance() + " " + d.getKcal()));
        assertSent(0xAB, 2);
        // After the leading 1, steps are 0x10,0x27,0,0 = 10000 over four bytes. Distance is 0xE8,3
        // = 1000, and 0x39,0x30 = 12345 tenths of a kcal gives 1234.5.
        watch(0xAB, 2, 1, 0x10, 0x27, 0, 0, 0xE8, 3, 0x39, 0x30);
        manager.startGsensorSport(W, d -> got.add("gsensor " + d.getStep()));
        assertSent(0xC1, 1);
        watch(0xC1, 3, 1, 5);
        manager.startDetectHeart(W, d -> got.add("heart " + d.getState() + " " + d.getValue()));
        assertSent(0xA6, 1);
        watch(0xA6, 1, 0, 72);
        manager.stopDetectHeart(W);
        assertSent(0xA6, 2);
        manager.startDetectSPO2H(W, d -> got.add("spo2 " + d.getProgress() + " " + d.getValue() + " " + d.getRate()),
                (on, values) -> got.add("light " + on + " " + Arrays.toString(values)));
        assertSent(0xB4, 1);
        watch(0xB4, 1, 0, 100, 98, 70);
        // Light data: flag 1, then two little-endian values, 0x10,0 = 16 and 0x20,1 = 288.
        light(1, 1, 0x10, 0, 0x20, 1);
        manager.startDetectBP(W, d -> got.add("bp " + d.getHighPressure() + "/" + d.getLowPressure() + " private " + d.isPrivateModel()),
                EBPDetectModel.DETECT_MODEL_PRIVATE);
        assertSent(0xA8, 1, 1);
        watch(0xA8, 1, 0, 100, 121, 79);
        manager.startDetectBreath(W, d -> got.add("breath " + d.getValue()));
        assertSent(0xB3, 1);
        watch(0xB3, 1, 0, 100, 16);
        manager.startDetectFatigue(W, d -> got.add("fatigue " + d.getValue()));
        assertSent(0xB5, 1);
        watch(0xB5, 1, 0, 100, 2);
        manager.readDrinkData(W, d -> got.add("drink " + d.getValue()));
        assertSent(0xB6, 2);
        // 0x2C,1 = 300 little-endian.
        watch(0xB6, 2, 0, 0x2C, 1);
        manager.startDetectTempture(W, d -> got.add("temp " + d.getTempture() + " " + d.getBaseTempture()));
        assertSent(0xCA, 1);
        // 0x6E,1 = 366 and 0x5C,1 = 348, reported in tenths as 36.6 and 34.8.
        watch(0xCA, 1, 0, 100, 0x6E, 1, 0x5C, 1);

        assertEquals(Arrays.asList("battery 87 1", "steps 10000 1000 1234.5", "gsensor 5", "heart 0 72", "spo2 100 98 70",
                "light true [16, 288]", "bp 121/79 private true", "breath 16", "fatigue 2", "drink 300", "temp 36.6 34.8"), got);
    }

    @Test
    public void onlyDataRepliesOfFullLengthReachTheListener() {
        functions(FUNCTIONS, 1);
        manager.startDetectHeart(W, d -> got.add("heart " + d.getValue()));
        sent();
        // Only the heart reading 65 and the battery reading 40 are expected, so every other frame
        // fed here must be ignored.
        watch(0xA6, 2, 1, 0);                       // the stop acknowledgement is no reading
        rawFrame(0xA6, 1, 0);                       // too short
        watch(0xA6, 1, 0, 65);
        manager.enterOad(W);
        assertSent(0xAF, 3);
        manager.readBattery(W, d -> got.add("battery " + d.getPercent()));
        // 0xAF carries both the OAD request (operation 3) and the battery read (operation 2); only
        // the operation-2 reply becomes a battery reading.
        watch(0xAF, 3, 1);                          // the OAD acknowledgement is no battery reading
        watch(0xAF, 2, 40, 0);
        assertEquals(Arrays.asList("heart 65", "battery 40"), got);
    }
}
