/*
 * Stand-in for the Huawei health industry client (device management of Huawei wearables), which no registry serves.
 * It is a plain device stand-in: whoever plays the watch (a test, a tool) puts it in range with putDevice and may
 * preset what it reports with set; the client then answers only from what was put or set. Connection changes are
 * told by broadcast, as the app's receiver expects (extras deviceId, deviceName, mac, connectionStatus:
 * "1" connecting, "2" connected, "3" disconnected, "4" failed). Answers arrive on the main looper.
 */
package com.huawei.health.industry.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.health.industry.client.callback.ServiceCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WearDeviceClient {
    private static final class Device {
        final String id, name, mac, version;
        boolean paired, connected;
        final Map<String, String> values = new LinkedHashMap<>();
        Device(String id, String name, String mac, String version) { this.id = id; this.name = name; this.mac = mac; this.version = version; }
    }

    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private WearDeviceClient() { }

    /** A watch comes in range (the device side of the stand-in). */
    public static synchronized void putDevice(String deviceId, String name, String mac, String softwareVersion) {
        devices.put(deviceId, new Device(deviceId, name, mac, softwareVersion));
    }

    public static synchronized void reset() { devices.clear(); }

    private static Device byMac(String mac) {
        for (Device d : devices.values()) if (d.mac.equalsIgnoreCase(mac)) return d;
        return null;
    }

    private static JSONObject describe(Device d) throws JSONException {
        return new JSONObject().put("connectionStatus", d.connected ? 2 : 3).put("deviceId", d.id)
                .put("deviceName", d.name).put("mac", d.mac).put("softwareVersion", d.version);
    }

    private static void answer(final ServiceCallback cb, final int code, final String data) {
        main.post(() -> cb.onResult(code, data));
    }

    /** Watches in range, as a JSON array. */
    public static synchronized void scan(ServiceCallback cb) {
        JSONArray all = new JSONArray();
        try { for (Device d : devices.values()) all.put(describe(d)); } catch (JSONException ignored) { }
        answer(cb, 0, all.toString());
    }

    /** Paired watches, as a JSON array. */
    public static synchronized void queryDeviceList(ServiceCallback cb) {
        JSONArray all = new JSONArray();
        try { for (Device d : devices.values()) if (d.paired) all.put(describe(d)); } catch (JSONException ignored) { }
        answer(cb, 0, all.toString());
    }

    public static synchronized void connect(final Context context, String mac, final String action) {
        final Device d = byMac(mac);
        final Intent connecting = state(action, d, mac, "1");
        final Intent result = state(action, d, mac, d == null ? "4" : "2");
        if (d != null) { d.paired = true; d.connected = true; }
        main.post(() -> { context.sendBroadcast(connecting); context.sendBroadcast(result); });
    }

    private static Intent state(String action, Device d, String mac, String status) {
        return new Intent(action).putExtra("deviceId", d == null ? null : d.id).putExtra("deviceName", d == null ? null : d.name)
                .putExtra("mac", mac).putExtra("connectionStatus", status);
    }

    public static synchronized void disconnect(String deviceId) {
        Device d = devices.get(deviceId);
        if (d != null) d.connected = false;
    }

    public static synchronized void deleteDevice(String deviceId, ServiceCallback cb) {
        Device d = devices.get(deviceId);
        if (d == null) { answer(cb, 1, "device not found"); return; }
        d.paired = false;
        d.connected = false;
        answer(cb, 0, "");
    }

    public static synchronized void factoryReset(String deviceId, ServiceCallback cb) {
        Device d = devices.get(deviceId);
        if (d == null || !d.connected) { answer(cb, 1, "device not connected"); return; }
        d.values.clear();
        answer(cb, 0, "");
    }

    public static void setCertificatePath(String deviceId, String serverPath, String cerPath, String p7bPath, ServiceCallback cb) {
        answer(cb, cerPath == null || cerPath.isEmpty() ? 1 : 0, "");
    }

    /** Stores value under item; a caller playing the device may call it too, to preset what the watch reports. */
    public static synchronized void set(String deviceId, String item, String value, ServiceCallback cb) {
        Device d = devices.get(deviceId);
        if (d == null || (cb != null && !d.connected)) { if (cb != null) answer(cb, 1, "device not connected"); return; }
        d.values.put(item, value);
        if (cb != null) answer(cb, 0, "");
    }

    /** Answers a stored JSON object as it is, any other stored value as {item: value}; nothing stored is an error. */
    public static synchronized void query(String deviceId, String item, ServiceCallback cb) {
        Device d = devices.get(deviceId);
        if (d == null || !d.connected) { answer(cb, 1, "device not connected"); return; }
        String value = d.values.get(item);
        if (value == null) { answer(cb, 2, "no value for " + item); return; }
        try {
            String v = value.trim();
            answer(cb, 0, v.startsWith("{") ? new JSONObject(v).toString()
                    : new JSONObject().put(item, v.startsWith("[") ? new JSONArray(v) : v).toString());
        } catch (JSONException e) {
            answer(cb, 3, e.getMessage());
        }
    }
}
