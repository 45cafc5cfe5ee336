/* Stand-in for the Bluetooth library com.inuker.bluetooth.library (not served by any registry): see BluetoothClient. */
package com.inuker.bluetooth.library.utils;

import android.util.Log;

public final class BluetoothLog {
    private BluetoothLog() {
    }

    public static void i(String msg) {
        Log.i("BluetoothLog", msg);
    }
}
