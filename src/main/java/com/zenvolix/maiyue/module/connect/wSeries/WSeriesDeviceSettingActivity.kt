/*
 * Hosts WSeriesDeviceSettingsFragment in one container, and goSetting starts the activity. Back
 * pops the inner fragment stack while more than one entry exists, and only then closes the
 * activity with its exit transition.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.content.Context
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

class WSeriesDeviceSettingActivity : CommonActivity() {
    companion object {
        fun goSetting(context: Context) {
            context.startActivity(Intent(context, WSeriesDeviceSettingActivity::class.java))
        }

    }

    override fun setViewLayout(): Int {
        return R.layout.activity_fragment_container
    }

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, WSeriesDeviceSettingsFragment())
    }

    override fun onBackPressedSupport() {
        // The last entry is the root fragment, so when only it remains the activity finishes
        // instead of leaving an empty container.
        if (supportFragmentManager.backStackEntryCount > 1) {
            pop()
        } else {
            ActivityCompat.finishAfterTransition(this)
        }
    }


}
