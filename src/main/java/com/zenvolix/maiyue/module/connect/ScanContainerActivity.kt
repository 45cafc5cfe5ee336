/*
 * Hosts the A-series scan screen: the activity reads an optional device from its intent and passes
 * it to an ASeriesScanFragment, which it loads into the container layout.
 */
package com.zenvolix.maiyue.module.connect

import androidx.core.os.bundleOf
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.module.connect.aSeries.ASeriesScanFragment

class ScanContainerActivity : CommonActivity() {

    /**
     * The extra is read lazily on first use and is null when the intent has no "arg1" extra.
     */
    private val device: PlatformSupportDevice? by lazy {
        intent?.getParcelableExtra<PlatformSupportDevice>(
            "arg1"
        )
    }

    override fun initialize() {
        // Passes the device on under the same "arg1" key, even when it is null.
        val fragment = ASeriesScanFragment().apply {
            arguments = bundleOf(
                "arg1" to device
            )
        }
        loadRootFragment(R.id.fragmentContainer, fragment)
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_fragment_container
    }
}
