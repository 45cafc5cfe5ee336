/*
 * Non-cancelable dialog that shows a previously bound device's icon, name and identifier, and
 * reports the user's choice through two optional callbacks. The caller must set deviceInfo and the
 * blocks before the view is built, because initialize reads deviceInfo once. Each button runs its
 * block, if set, and then dismisses.
 */
package com.zenvolix.maiyue.module.home.main

import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.image.ImageKit

class OldDeviceReconnectDialog : CommonDialogFragment() {

    var confirmBlock: (() -> Unit)? = null
    var cancelBlock: (() -> Unit)? = null
    var deviceInfo: PlatformSupportDevice? = null

    override fun setViewLayout(): Int {
        return R.layout.dialog_fragment_reconnect_old_device
    }

    override fun initialize() {
        isCancelable = false
        // When deviceInfo is null, the views keep their layout contents. A protocolMode other than
        // 4 or 1 leaves the id view untouched.
        deviceInfo?.let {
            ImageKit.loadOssUrl(ImageKit.with(this), it.iconPath).placeHolder()
                .into(requireView().findViewById<ImageView>(R.id.deviceImg))

            view?.findViewById<TextView>(R.id.deviceName)!!.text = it.name

            // protocol mode 4 is identified by IMEI, mode 1 by MAC address
            if (it.protocolMode == 4) {
                view?.findViewById<TextView>(R.id.deviceId)!!.text = "imei:${it.imei.orEmpty()}"
            } else if (it.protocolMode == 1) {
                view?.findViewById<TextView>(R.id.deviceId)!!.text = "mac:${it.mac.orEmpty()}"
            }


        }
    }

    override fun bindEvent() {
        view?.findViewById<View>(R.id.cancel)!!.setOnClickListener {
            cancelBlock?.invoke()
            dismiss()
        }
        view?.findViewById<View>(R.id.confirm)!!.setOnClickListener {
            confirmBlock?.invoke()
            dismiss()
        }
    }
}
