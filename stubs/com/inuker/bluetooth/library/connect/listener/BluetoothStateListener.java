/* Stand-in for the Bluetooth library com.inuker.bluetooth.library (not served by any registry): see BluetoothClient. */
package com.inuker.bluetooth.library.connect.listener;

public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
