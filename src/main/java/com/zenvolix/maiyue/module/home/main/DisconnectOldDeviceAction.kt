/*
 * Zero-argument callback that hands its captured bound device to the home fragment's
 * disconnectOldDevice when invoked.
 */
package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.entity.PlatformSupportDevice

class DisconnectOldDeviceAction(private val fragment: HomeXtFragment, private val boundDevice: PlatformSupportDevice) :
    Function0<Unit> {
    override fun invoke() {

        fragment.disconnectOldDevice(boundDevice)
    }
}
