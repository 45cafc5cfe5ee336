/* Stand-in for the Bluetooth library com.inuker.bluetooth.library (not served by any registry): see BluetoothClient. */
package com.inuker.bluetooth.library.model;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The GATT services a device offers, as found by service discovery. */
public class BleGattProfile {
    private final List<UUID> services;

    public BleGattProfile(UUID... services) {
        this.services = Arrays.asList(services);
    }

    public boolean containsService(UUID service) {
        return services.contains(service);
    }

    @Override
    public String toString() {
        return "BleGattProfile" + services;
    }
}
