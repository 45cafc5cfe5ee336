/* Stand-in for the Bluetooth library com.inuker.bluetooth.library (not served by any registry): see BluetoothClient. */
package com.inuker.bluetooth.library.connect.listener;

/** status: BluetoothClient.STATUS_CONNECTED (2) or STATUS_DISCONNECTED (0). */
public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
