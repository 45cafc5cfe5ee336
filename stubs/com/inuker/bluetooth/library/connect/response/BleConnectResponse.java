/* Stand-in for the Bluetooth library com.inuker.bluetooth.library (not served by any registry): see BluetoothClient. */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
