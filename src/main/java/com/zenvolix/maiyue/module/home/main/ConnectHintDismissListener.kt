/*
 * Click handler that dismisses the home fragment's connect hint and records in AppConfigMMKV that
 * the hint has been shown.
 */
package com.zenvolix.maiyue.module.home.main

import android.view.View
import com.zenvolix.maiyue.mmkv.AppConfigMMKV

class ConnectHintDismissListener(private val fragment: HomeXtFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.connectHint.dismiss()
        AppConfigMMKV.hasShownConnectDeviceHint = true
    }
}
