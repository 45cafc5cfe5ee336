/*
 * Alarm-editing screen that sets its app bar title and inflates its own layout. Its left app bar
 * button closes it through the activity's back handling.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.view.View
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment

class WSeriesAlarmEditFragment : CommonFragment() {
    override fun initialize() {
        setAppBarTitle(R.string.alarm_settings)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            // Uses onBackPressedSupport from the support activity, the same way as the alarm list
            // screen.
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.appBarRightButton).setOnClickListener {
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_w_series_alarm_edit
    }
}
