package com.evmero.protocol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmero.protocol.ble.BleGattConstants;
import com.evmero.protocol.operate.ChannelNotifier;

import org.junit.Before;

import java.util.UUID;

/** The data tests' session: logged in to watch 323, which then reports the functions the test names. */
public abstract class DataSession extends WatchSession {
    /** Every function but precise sleep and the sport-model step protocol (DeviceFunctionOperate's bit order). */
    static final int FUNCTIONS = 0x1FFFFFFF;
    static final int PRECISION_SLEEP = 1 << 29;

    @Before
    public void logIn() {
        login(0, 0);
    }

    /** The watch reports the functions of mask and its origin-data protocol version. */
    void functions(int mask, int originVersion) {
        watch(0xA3, 0, 0, mask, mask >> 8, mask >> 16, mask >> 24, 0, 0, originVersion);
    }

    /** A frame on the light channel. */
    void light(int... bytes) {
        deliver(ChannelNotifier.LIGHT_NOTIFY_UUID, bytes);
    }

    /** A main-channel frame of exactly these bytes. */
    void rawFrame(int... bytes) {
        deliver(BleGattConstants.NOTIFY_UUID, bytes);
    }

    private void deliver(UUID character, int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        radio.deliverNotify(MAC, BleGattConstants.SERVICE_UUID, character, frame);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
