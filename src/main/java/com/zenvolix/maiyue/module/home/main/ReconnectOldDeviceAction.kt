/*
 * Zero-argument callback that hands its captured bound device to the home fragment's
 * reconnectOldDevice when invoked.
 */
package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.entity.PlatformSupportDevice

class ReconnectOldDeviceAction(private val fragment: HomeXtFragment, private val boundDevice: PlatformSupportDevice) :
    Function0<Unit> {
    override fun invoke() {
        fragment.reconnectOldDevice(boundDevice)
    }
}
