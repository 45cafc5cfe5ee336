/*
 * Drives ECG detection, PTT signal reading and stored ECG reads against the simulated watch. The
 * detection and read listeners append each callback to got as a line. Each test ends by comparing
 * the whole list, so the test checks both the events and their order. Wave samples come in on the
 * light channel during detection. A stored record is assembled from a head frame followed by wave
 * frames.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertEquals;

import com.evmero.protocol.listener.data.IECGDetectListener;
import com.evmero.protocol.listener.data.IECGReadDataListener;
import com.evmero.protocol.model.datas.EcgDetectResult;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.enums.EEcgDataType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

/** ECG detection with its light channel, PTT signal, and reading stored ECG ids and records. */
public class EcgTest extends DataSession {
    static final TimeData TIME = new TimeData(2024, 5, 17, 7, 30, 0);

    IECGDetectListener detect(String name) {
        return new IECGDetectListener() {
            public void onEcgDetectStateChange(int state, int progress, int heartRate) { got.add(name + " state " + state + " " + progress + " " + heartRate); }
            public void onEcgADCChange(int[] samples) { got.add(name + " wave " + Arrays.toString(samples)); }
            public void onEcgDetectResultChange(EcgDetectResult r) {
                got.add(name + " result " + r.getHeartRate() + " " + r.getHrv() + " " + r.getQtc() + " " + r.getDiagnosis() + " " + Arrays.toString(r.getRrValues()));
            }
        };
    }

    IECGReadDataListener record() {
        return new IECGReadDataListener() {
            public void onReadEcgDataProgress(float p) { got.add(String.format(Locale.ROOT, "%.2f", p)); }
            public void onReadEcgDataFinish(EcgDetectResult r) { got.add("record " + r.getTime() + " " + r.getHeartRate() + " " + r.getQtc() + " " + Arrays.toString(r.getWave())); }
        };
    }

    @Test
    public void detectEcgThenReadItsIdsAndRecord() throws Exception {
        manager.startDetectECG(W, true, detect("ecg"));
        assertSent(0xD8, 1, 1, 1, 1);
        watch(0xD8, 1, 1, 1, 50, 72);
        // Light-channel samples are signed two-byte values, low byte first: 0x10, 0 is 16 and
        // 0xF0, 0xFF is -16.
        light(2, 2, 0x10, 0, 0xF0, 0xFF);
        // The result's two-byte values come low byte first: 0x90, 1 is the QTc of 400, and 0x20, 3
        // and 0x40, 3 are the RR values 800 and 832.
        watch(0xD8, 4, 1, 72, 40, 0x90, 1, 0, 2, 0x20, 3, 0x40, 3);
        manager.stopDetectECG(W, true, detect("ecg"));
        assertSent(0xD8, 2, 1);
        // This frame arrives after the stop and adds no entry.
        light(2, 1, 1, 0);   // no longer detecting

        manager.readECGId(W, TIME, EEcgDataType.ALL, ids -> got.add("ids " + Arrays.toString(ids)));
        assertSent(0xDA, 1, 0, 24, 5, 17, 7, 30);
        watch(0xDA, 2, 3, 2, 1, 0, 2, 0);
        // The ids from the two reply frames are joined in order into one array, [1, 2, 9].
        watch(0xDA, 2, 3, 1, 9, 0);
        manager.readECGData(W, TIME, EEcgDataType.MANUALLY, record());
        assertSent(0xD9, 1, 1, 24, 5, 17, 7, 30, 0, 1);
        // The head gives the record's time, a heart rate of 70 and a QTc of 400, and reports
        // progress 0.00. The two wave frames then report 0.67 and 1.00. Only three samples, 1, 2
        // and 3, end up in the record.
        watch(0xD9, 2, 24, 5, 17, 7, 30, 0, 70, 35, 0x90, 1, 1, 3, 0);
        watch(0xD9, 3, 2, 1, 0, 2, 0);
        watch(0xD9, 3, 2, 3, 0, 4, 0);
        assertEquals(Arrays.asList("ecg state 1 50 72", "ecg wave [16, -16]", "ecg result 72 40 400 0 [800, 832]", "ids [1, 2, 9]", "0.00",
                "0.67", "1.00", "record 2024-05-17 07:30:00 70 400 [1, 2, 3]"), got);
    }

    @Test
    public void dataTypeRoutesPttAndEmptyOrUnstartedReadsFinishAtOnce() throws Exception {
        manager.startReadPttSignData(W, false, detect("ptt"));
        assertSent(0xD8, 1, 3, 0, 1);
        // While only the PTT signal is being read, this ECG-type frame produces no entry.
        watch(0xD8, 1, 1, 1, 10, 60);               // ECG data: nobody detects ECG
        // Its samples, 5 and 6, reach the PTT listener as its wave.
        watch(0xD8, 3, 3, 2, 5, 0, 6, 0);
        manager.readECGId(W, TIME, EEcgDataType.AUTO, ids -> got.add("ids " + ids.length));
        // An empty id reply still calls back once, with an array of length 0.
        watch(0xDA, 2, 0, 0);
        manager.readECGData(W, TIME, EEcgDataType.AUTO, record());
        // A wave frame that comes before its record head adds nothing.
        watch(0xD9, 3, 1, 7, 0);                    // wave before its record head
        // A head with no samples finishes the read at once, with progress 1.00 and an empty wave.
        watch(0xD9, 2, 24, 5, 17, 7, 30, 0, 70, 35, 0x90, 1, 1, 0, 0);
        assertEquals(Arrays.asList("ptt wave [5, 6]", "ids 0", "1.00", "record 2024-05-17 07:30:00 70 400 []"), got);
    }
}
