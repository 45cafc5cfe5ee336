/*
 * Stand-in for the Bluetooth library com.inuker.bluetooth.library (BluetoothKit), which no registry serves.
 * It does the plain work of the library's client and no more: the adapter state, connect/disconnect and the
 * connect status, the MTU request, searches, writes and notify registrations. The watch itself is not
 * rebuilt: whoever plays the device (a test, a tool) hands in what a radio would bring, through
 * putDevice (a device in range, with its GATT profile), deliverSearchResult (an advertisement seen during a
 * search), deliverNotify (a notification frame) and setBluetoothOpened (the adapter switched on or off), and
 * reads what the app sent through getWrites. Nothing here answers in the device's name.
 * Like the library, every answer arrives later on the main looper (under Robolectric: idle the main looper).
 */
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTED = 2;
    /** The ATT MTU before any request, and the largest one BLE allows. */
    public static final int DEFAULT_MTU = 23;
    public static final int MAX_MTU = 517;

    private static BluetoothClient lastCreated;

    private boolean opened = true;
    private final Map<String, BleGattProfile> inRange = new HashMap<>();
    private final Map<String, Integer> mtus = new HashMap<>();
    private final Map<String, BleNotifyResponse> notifies = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private final List<Write> writes = new ArrayList<>();
    private SearchResponse searching;

    /** One write the app made. */
    public static final class Write {
        public final String mac;
        public final UUID service;
        public final UUID character;
        public final byte[] value;
        public final boolean noRsp;

        Write(String mac, UUID service, UUID character, byte[] value, boolean noRsp) {
            this.mac = mac;
            this.service = service;
            this.character = character;
            this.value = value;
            this.noRsp = noRsp;
        }
    }

    public BluetoothClient(Context context) {
        lastCreated = this;
    }

    /** The client the app made last (the SDK keeps its own), for whoever plays the device. */
    public static BluetoothClient lastCreated() {
        return lastCreated;
    }

    // ---- the device side: what a radio would bring ----

    /** A device comes in range; connecting to it discovers profile. */
    public void putDevice(String mac, BleGattProfile profile) {
        inRange.put(mac, profile);
    }

    /** An advertisement seen while a search runs; ignored when none runs. */
    public void deliverSearchResult(final SearchResult result) {
        final SearchResponse response = searching;
        if (response != null) {
            post(() -> response.onDeviceFounded(result));
        }
    }

    /** A notification frame from a connected device, to whoever registered for its service and characteristic. */
    public void deliverNotify(String mac, final UUID service, final UUID character, final byte[] value) {
        final BleNotifyResponse response = getConnectStatus(mac) == STATUS_CONNECTED ? notifies.get(key(mac, service, character)) : null;
        if (response != null) {
            post(() -> response.onNotify(service, character, value));
        }
    }

    public void setBluetoothOpened(final boolean open) {
        if (opened == open) {
            return;
        }
        opened = open;
        if (!open) {
            for (String mac : new ArrayList<>(mtus.keySet())) {
                disconnect(mac);
            }
        }
        for (final BluetoothStateListener l : new ArrayList<>(stateListeners)) {
            post(() -> l.onBluetoothStateChanged(open));
        }
    }

    /** Everything the app wrote, oldest first. */
    public List<Write> getWrites() {
        return writes;
    }

    // ---- the library's client ----

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.add(listener);
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            statusListeners.put(mac, list = new ArrayList<>());
        }
        list.add(listener);
    }

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searching = response;
        post(response::onSearchStarted);
        if (!opened) {
            searching = null;
            post(response::onSearchCanceled);
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (searching == response) {
                searching = null;
                response.onSearchStopped();
            }
        }, request.getDuration());
    }

    public void stopSearch() {
        final SearchResponse response = searching;
        if (response != null) {
            searching = null;
            post(response::onSearchCanceled);
        }
    }

    /** Status 2 (STATUS_CONNECTED) while connected, else 0. */
    public int getConnectStatus(String mac) {
        return mtus.containsKey(mac) ? STATUS_CONNECTED : STATUS_DISCONNECTED;
    }

    /** Succeeds when the adapter is on and the device is in range; answers with the device's profile. */
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        final BleGattProfile profile = opened ? inRange.get(mac) : null;
        if (profile == null) {
            post(() -> response.onResponse(REQUEST_FAILED, null));
            return;
        }
        if (!mtus.containsKey(mac)) {
            mtus.put(mac, DEFAULT_MTU);
            tellStatus(mac, STATUS_CONNECTED);
        }
        post(() -> response.onResponse(REQUEST_SUCCESS, profile));
    }

    public void disconnect(String mac) {
        if (mtus.remove(mac) == null) {
            return;
        }
        String prefix = mac + "/";
        notifies.keySet().removeIf(k -> k.startsWith(prefix));
        tellStatus(mac, STATUS_DISCONNECTED);
    }

    /** Grants the requested MTU up to MAX_MTU; a failed request reports the MTU in force. */
    public void requestMtu(String mac, int mtu, final BleMtuResponse response) {
        Integer current = mtus.get(mac);
        if (current == null || mtu < DEFAULT_MTU) {
            final int inForce = current == null ? DEFAULT_MTU : current;
            post(() -> response.onResponse(REQUEST_FAILED, inForce));
            return;
        }
        final int granted = Math.min(mtu, MAX_MTU);
        mtus.put(mac, granted);
        post(() -> response.onResponse(REQUEST_SUCCESS, granted));
    }

    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        boolean ok = offers(mac, service);
        if (ok) {
            notifies.put(key(mac, service, character), response);
        }
        post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED));
    }

    public void unnotify(String mac, UUID service, UUID character, final BleUnnotifyResponse response) {
        boolean ok = notifies.remove(key(mac, service, character)) != null;
        post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED));
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, response, false);
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, response, true);
    }

    private void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response, boolean noRsp) {
        writes.add(new Write(mac, service, character, value == null ? null : value.clone(), noRsp));
        final int code = offers(mac, service) && value != null ? REQUEST_SUCCESS : REQUEST_FAILED;
        if (response != null) {
            post(() -> response.onResponse(code));
        }
    }

    /** Connected, and the device's profile holds the service. */
    private boolean offers(String mac, UUID service) {
        BleGattProfile profile = inRange.get(mac);
        return getConnectStatus(mac) == STATUS_CONNECTED && profile != null && profile.containsService(service);
    }

    private void tellStatus(final String mac, final int status) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            for (final BleConnectStatusListener l : new ArrayList<>(list)) {
                post(() -> l.onConnectStatusChanged(mac, status));
            }
        }
    }

    private static String key(String mac, UUID service, UUID character) {
        return mac + "/" + service + "/" + character;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
