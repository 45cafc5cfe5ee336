/*
 * Runs scan, connect and disconnect against the test library's BluetoothClient under Robolectric.
 * Callbacks posted to the main looper run only when idle or idleFor is called, so each phase ends
 * with one of them before its assertions. One events list, cleared after the scan, collects
 * search, status, connect, notify and Bluetooth-state lines. The assertions also read state kept
 * outside the listeners: the MTU saved in VpSpGetUtil and the manager's CPU type.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmero.protocol.ble.BleGattConstants;
import com.evmero.protocol.listener.base.IABleConnectStatusListener;
import com.evmero.protocol.listener.base.IABluetoothStateListener;
import com.evmero.protocol.model.enums.ECpuType;
import com.evmero.protocol.shareprence.VpSpGetUtil;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Scan, connect (MTU, notify channel, status listeners, CPU type) and disconnect, through the Bluetooth stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanConnectTest {
    static final String MAC = "C4:7C:8D:6A:01:02";
    /** TI's firmware-update service: the watch's CPU type is read from it. */
    static final UUID TI_OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");

    /** A fresh manager, as the app has at its start (the singleton outlives one test). */
    static VPOperateManager newManager() throws Exception {
        // Clearing the static field makes getMangerInstance build a new manager, so lastCreated
        // below returns the client made for this test rather than one from an earlier test.
        Field instance = VPOperateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return VPOperateManager.getMangerInstance(RuntimeEnvironment.getApplication());
    }

    /** An advertisement: flags, then the complete list of 128-bit services (little-endian). */
    static byte[] advertising(UUID service) {
        // 21 bytes: the flags structure 2,1,6 (length 2, type 1, value 6), then length 17 and type
        // 7 followed by the 16 UUID bytes. The low 64 bits are put first and each half is
        // little-endian, so the whole UUID is byte-reversed.
        ByteBuffer b = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{2, 1, 6, 17, 7}).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        return b.array();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanConnectDisconnect() throws Exception {
        VPOperateManager manager = newManager();
        BluetoothClient radio = BluetoothClient.lastCreated();
        List<String> events = new ArrayList<>();

        manager.startScanDevice(new SearchResponse() {
            public void onSearchStarted() { events.add("started"); }
            public void onDeviceFounded(SearchResult d) { events.add("found " + d.address); }
            public void onSearchStopped() { events.add("stopped"); }
            public void onSearchCanceled() { events.add("canceled"); }
        });
        // Two devices advertise, but only the one listing the watch's service UUID is reported as
        // found; the TI_OAD-only device is not.
        radio.deliverSearchResult(new SearchResult(MAC, "watch", -50, advertising(BleGattConstants.SERVICE_UUID)));
        radio.deliverSearchResult(new SearchResult("11:22:33:44:55:66", "band", -60, advertising(TI_OAD)));
        idle();
        // Six seconds of looper time let the scan run out, which produces the stopped event
        // without an explicit stop call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("started", "found " + MAC, "stopped"), events);

        events.clear();
        // The profile lists TI_OAD among its services, which is what the CPU-type check below
        // expects to become ECpuType.TI.
        radio.putDevice(MAC, new BleGattProfile(BleGattConstants.SERVICE_UUID, BleGattConstants.UI_SERVICE_UUID, TI_OAD));
        manager.registerBluetoothStateListener((IABluetoothStateListener) on -> events.add("bluetooth " + on));
        manager.registerConnectStatusListener(MAC, (IABleConnectStatusListener) (mac, status) -> events.add("status " + status));
        manager.connectDevice(MAC, (code, profile, oad) -> events.add("connect " + code + " oad " + oad),
                state -> events.add("notify " + state));
        idle();
        // The status listener hears 2 before the connect callback reports code 0, and oad is false
        // even though TI_OAD is present.
        assertEquals(List.of("status 2", "connect 0 oad false"), events);
        assertEquals(244, VpSpGetUtil.getVpSpVariInstance(RuntimeEnvironment.getApplication()).getMtuValue());
        assertEquals(ECpuType.TI, manager.getCpuType());
        // The notify-channel result arrives only after a further second of looper time, as the
        // third event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("notify 0", events.get(2));

        List<byte[]> raw = new ArrayList<>();
        manager.listenDeviceCallbackData((service, character, value) -> raw.add(value));
        byte[] frame = {(byte) 0xEE, 1, 2};
        radio.deliverNotify(MAC, BleGattConstants.SERVICE_UUID, BleGattConstants.NOTIFY_UUID, frame);
        idle();
        assertEquals(1, raw.size());
        assertArrayEquals(frame, raw.get(0));

        // After disconnecting, the status listener hears 0, and a notification delivered
        // afterwards no longer reaches the data listener, so raw stays at one frame.
        manager.disconnectWatch(code -> { });
        idle();
        assertEquals("status 0", events.get(3));
        assertEquals(0, radio.getConnectStatus(MAC));
        radio.deliverNotify(MAC, BleGattConstants.SERVICE_UUID, BleGattConstants.NOTIFY_UUID, frame);
        // Turning the adapter off reaches the registered Bluetooth state listener as false.
        radio.setBluetoothOpened(false);
        idle();
        assertEquals(1, raw.size());
        assertTrue(events.contains("bluetooth false"));
    }
}
