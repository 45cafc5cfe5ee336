/*
 * Adds permission-gated entry points to HwSeriesScanFragment. Each wrapper calls its scan directly
 * when all its permissions are held, or requests them under its own request code.
 * onRequestPermissionsResult uses that code to resume the matching scan once the permissions are
 * granted. The fragment must forward its permission results here for the requests to complete.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import permissions.dispatcher.PermissionUtils

/**
 * The two request codes must differ, because they are the only thing that tells the two flows
 * apart in the result handler.
 */
private const val REQUEST_SCAN = 16

private val PERMISSION_SCAN = arrayOf("android.permission.ACCESS_FINE_LOCATION")

private const val REQUEST_SCANFORS = 17

/**
 * The scanForS flow also asks for the Bluetooth scan and connect permissions.
 */
private val PERMISSION_SCANFORS = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")

fun HwSeriesScanFragment.scanWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_SCAN)) {
        scan()
    } else {
        requestPermissions(PERMISSION_SCAN, REQUEST_SCAN)
    }
}

fun HwSeriesScanFragment.scanForSWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_SCANFORS)) {
        scanForS()
    } else {
        requestPermissions(PERMISSION_SCANFORS, REQUEST_SCANFORS)
    }
}

fun HwSeriesScanFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SCAN -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                scan()
            } else {
                // If no rationale is to be shown, onShowRationale runs; otherwise
                // onDenyGrantLocationPermission runs.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SCAN)) {
                    onShowRationale()
                } else {
                    onDenyGrantLocationPermission()
                }
            }
        }
        REQUEST_SCANFORS -> {
            // If these permissions are denied, this flow ends quietly with no callback.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                scanForS()
            }
        }
    }
}
