/*
 * Gates selectPhoto behind the CAMERA and WRITE_EXTERNAL_STORAGE permissions for
 * PersonalDetailActivity. selectPhotoWithPermissionCheck runs selectPhoto at once when both are
 * held, and otherwise asks for them under request code 19. The activity has to forward its
 * permission callback to onRequestPermissionsResult, which acts only on that code.
 */
@file:JvmName("PersonalDetailActivityPermissionsDispatcher")

package com.zenvolix.maiyue.module.home.personal

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_SELECTPHOTO = 19

private val PERMISSION_SELECTPHOTO = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun PersonalDetailActivity.selectPhotoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(
            this,
            *PERMISSION_SELECTPHOTO
        )
    ) {
        selectPhoto()
    } else {
        ActivityCompat.requestPermissions(
            this, PERMISSION_SELECTPHOTO, REQUEST_SELECTPHOTO
        )
    }
}

fun PersonalDetailActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // selectPhoto runs only when every entry in grantResults is a grant; otherwise the
        // rationale check chooses between onShowRationale and onPermissionDenied.
        REQUEST_SELECTPHOTO -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            selectPhoto()
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(
                    this,
                    *PERMISSION_SELECTPHOTO
                )
            ) {
                onShowRationale()
            } else {
                onPermissionDenied()
            }
        }
    }
}
