package com.evmero.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmero.protocol.ble.BleGattConstants;
import com.evmero.protocol.listener.base.IBleWriteResponse;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.model.BleGattProfile;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings tests' session: a fresh manager connected to one watch through the Bluetooth stand-in. The test plays
 * the watch: it reads what the SDK wrote (sent) and hands in the watch's frames (watch).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WatchSession {
    static final String MAC = "C4:7C:8D:6A:01:02";
    /** Every function bit set (DeviceFunctionOperate's layout). */
    static final int ALL = 0xFF;
    /** The write acknowledgement the tests pass: they read the writes from the stand-in. */
    static final IBleWriteResponse W = code -> { };
    VPOperateManager manager;
    BluetoothClient radio;
    /** What the listeners got, in order. */
    final List<Object> got = new ArrayList<>();
    private int read;

    @Before
    public void connect() throws Exception {
        manager = ScanConnectTest.newManager();
        radio = BluetoothClient.lastCreated();
        radio.putDevice(MAC, new BleGattProfile(BleGattConstants.SERVICE_UUID, BleGattConstants.UI_SERVICE_UUID));
        manager.connectDevice(MAC, (code, profile, oad) -> { }, state -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Confirms the password as the app does; the watch (number 323, no firmware version, so no upload) answers and
     * reports every function, weather protocol weatherType and music protocol musicType.
     */
    void login(int weatherType, int musicType) {
        manager.confirmDevicePwd(W, pwd -> { }, functions -> { }, social -> { }, "0000", true);
        sent();
        watch(0xA0, 1, 1, 323 & 0xFF, 323 >> 8);
        watch(0xA3, 0, 0, ALL, ALL, ALL, ALL, weatherType, musicType, 3);
    }

    /** The watch sends a frame: command byte, then values. */
    void watch(int command, int... values) {
        radio.deliverNotify(MAC, BleGattConstants.SERVICE_UUID, BleGattConstants.NOTIFY_UUID, AbstractBleOperate.frame((byte) command, values));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The watch sends text in frames of {command, kind, total, index, 16 bytes of UTF-8}. */
    void watchText(int command, int kind, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int total = (bytes.length + 15) / 16;
        for (int i = 0; i < total; i++) {
            int[] values = new int[19];
            values[0] = kind;
            values[1] = total;
            values[2] = i + 1;
            for (int j = 0; j < 16 && i * 16 + j < bytes.length; j++) {
                values[3 + j] = bytes[i * 16 + j];
            }
            watch(command, values);
        }
    }

    /** The text carried by frames {command, kind, total, index, 16 bytes}, without the zero padding. */
    static String text(List<byte[]> frames) {
        StringBuilder text = new StringBuilder();
        for (byte[] f : frames) {
            text.append(new String(f, 4, 16, StandardCharsets.UTF_8));
        }
        return text.toString().replaceAll("\u0000+$", "");
    }

    /** A 32-bit value as 4 little-endian bytes. */
    static int[] le32(int value) {
        return new int[]{value, value >> 8, value >> 16, value >> 24};
    }

    static int[] concat(int[]... parts) {
        return java.util.Arrays.stream(parts).flatMapToInt(java.util.Arrays::stream).toArray();
    }

    /** The frames written since the last look. */
    List<byte[]> sentAll() {
        List<byte[]> frames = new ArrayList<>();
        for (BluetoothClient.Write w : radio.getWrites().subList(read, radio.getWrites().size())) {
            frames.add(w.value);
        }
        read = radio.getWrites().size();
        shadowOf(Looper.getMainLooper()).idle();
        return frames;
    }

    /** The one frame written since the last look. */
    byte[] sent() {
        List<byte[]> frames = sentAll();
        assertEquals("frames written", 1, frames.size());
        return frames.get(0);
    }

    /** The one frame written since the last look is command, then values, zero padded to 20 bytes. */
    void assertSent(int command, int... values) {
        assertArrayEquals(AbstractBleOperate.frame((byte) command, values), sent());
    }

    Object last() {
        return got.get(got.size() - 1);
    }
}
