/*
 * Gates getHangUpFun behind the ANSWER_PHONE_CALLS permission. getHangUpFunWithPermissionCheck
 * calls it right away if the permission is held, and otherwise requests it with
 * REQUEST_GETHANGUPFUN. onRequestPermissionsResult matches that code and sends the outcome to one
 * of three fragment callbacks.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import permissions.dispatcher.PermissionUtils

@Suppress("ObjectLiteralToLambda", "NAME_SHADOWING")
fun HwSeriesSocialSettingFragment.getHangUpFunWithPermissionCheck() {
    when {
        PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_GETHANGUPFUN) -> {
            getHangUpFun()
        }
        else -> {
            requestPermissions(PERMISSION_GETHANGUPFUN, REQUEST_GETHANGUPFUN)
        }
    }
}

/**
 * Must be the same in the request and the result check; results with any other code are ignored.
 */
private const val REQUEST_GETHANGUPFUN = 18

@Suppress("ObjectLiteralToLambda", "NAME_SHADOWING")
fun HwSeriesSocialSettingFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_GETHANGUPFUN -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getHangUpFun()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETHANGUPFUN)) {
                neverAskHangUpFun()
            } else {
                deniedHangUpFun()
            }
        }
    }
}

private val PERMISSION_GETHANGUPFUN = arrayOf(android.Manifest.permission.ANSWER_PHONE_CALLS)
