/*
 * Stand-in for the touchgui watch SDK (S-series watches), which no registry serves. A plain device stand-in: whoever
 * plays the watch puts it in range with putDevice (with its battery level); the client connects only to a watch in
 * range and keeps what the app sends it (city name, weather and its switch), which the device side reads back.
 * Answers arrive on the main looper.
 */
package com.touchgui.sdk;

import android.os.Handler;
import android.os.Looper;

import com.touchgui.sdk.bean.TGWeather;

import java.util.HashMap;
import java.util.Map;

public final class TGDeviceClient {
    public interface ConnectCallback { void onResult(boolean connected, int battery); }

    private static final Map<String, Integer> inRange = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static String connectedMac;
    private static String cityName;
    private static TGWeather weather;
    private static boolean weatherOn;

    private TGDeviceClient() { }

    public static synchronized void putDevice(String mac, int battery) { inRange.put(mac.toUpperCase(), battery); }

    public static synchronized void connect(String mac, final ConnectCallback cb) {
        final Integer battery = mac == null ? null : inRange.get(mac.toUpperCase());
        if (battery != null) connectedMac = mac;
        main.post(() -> cb.onResult(battery != null, battery == null ? 0 : battery));
    }

    public static synchronized void disconnect() { connectedMac = null; }

    public static synchronized boolean isConnected() { return connectedMac != null; }

    public static synchronized boolean setCityName(String name) {
        if (connectedMac == null) return false;
        cityName = name;
        return true;
    }

    public static synchronized boolean setWeather(boolean on, TGWeather w) {
        if (connectedMac == null) return false;
        weatherOn = on;
        weather = w;
        return true;
    }

    public static synchronized String getCityName() { return cityName; }

    public static synchronized TGWeather getWeather() { return weatherOn ? weather : null; }
}
