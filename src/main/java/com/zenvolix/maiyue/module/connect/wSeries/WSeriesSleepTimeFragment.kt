/*
 * Lets the user choose a bedtime, a wake-up time and a sleep-recording switch, then sends them
 * through WSeriesNetworkService. The two Calendar fields are the shared state: doExtra seeds them
 * from stored settings, the time pickers overwrite them only after their hour checks pass, and the
 * save button reads them back. Saving formats both times as HHmmss, refuses identical values, then
 * issues the range and switch requests one after the other before leaving the screen.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.common.TimePickerDialogFragment
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.changeTimeToStamp
import com.zenvolix.maiyue.tools.getInt
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.getHourOfDay
import com.jstudio.jkit.toPatternString
import java.util.Calendar

class WSeriesSleepTimeFragment : CommonFragment() {
    /**
     * Only the time of day in these Calendars matters, because every read formats them as HH:mm or
     * HHmmss.
     */
    private val startCal = Calendar.getInstance()
    private val endCal = Calendar.getInstance()

    override fun setViewLayout(): Int = R.layout.fragment_jiai_series_sleep_time

    override fun initialize() {
        setAppBarTitle(R.string.sleep_time)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressed() }

        requireView().findViewById<View>(R.id.startSleepTime).setOnClickListener {
            TimePickerDialogFragment.show(parentFragmentManager, startCal) { date ->
                val start = Calendar.getInstance().apply { timeInMillis = date.time }
                val hourStart = start.getHourOfDay()
                // Bedtime is only accepted from 21:00 on
                if (hourStart < 21 || hourStart == 0) {
                    ToastKit.show(R.string.sleep_time_period)
                    return@show
                }
                // The Calendar and its label change only after the check passes, so a rejected
                // pick keeps the previous value.
                startCal.timeInMillis = date.time
                requireView().findViewById<TextView>(R.id.startSleepTime).text = date.toPatternString("HH:mm")
            }
        }

        requireView().findViewById<View>(R.id.endSleepTime).setOnClickListener {
            TimePickerDialogFragment.show(parentFragmentManager, endCal) { date ->
                val endTime = Calendar.getInstance().apply { timeInMillis = date.time }
                val hourEnd = endTime.getHourOfDay()
                // Wake-up time is only accepted between 05:00 and 10:59
                if (hourEnd < 5 || hourEnd > 10) {
                    ToastKit.show(R.string.sleep_up_period)
                    return@show
                }
                endCal.timeInMillis = date.time
                requireView().findViewById<TextView>(R.id.endSleepTime).text = date.toPatternString("HH:mm")
            }
        }

        requireView().findViewById<View>(R.id.saveSetting).setOnClickListener {
            val startTime = startCal.timeInMillis.toPatternString("HHmmss")
            val endTime = endCal.timeInMillis.toPatternString("HHmmss")
            // Comparing the HHmmss strings ignores the date, so 23:00 on two different days counts
            // as equal and is refused.
            if (startTime == endTime) {
                ToastKit.show(R.string.set_sleep_start_and_end)
            } else {
                val sleepRecordSwitch = requireView().findViewById<SwitchMaterial>(R.id.sleepRecordToggle).isChecked
                commitSleepSetting(sleepRecordSwitch.getInt(), startTime, endTime)
            }
        }
    }

    override fun doExtra() {
        // The defaults of 23:00:00 and 08:00:00 apply when the stored settings or their fields are
        // null.
        val startTime = DeviceConfigMMKV.wSeriesSettings?.sleepTimeStart ?: "230000"
        val endTime = DeviceConfigMMKV.wSeriesSettings?.sleepTimeEnd ?: "080000"
        startCal.timeInMillis = startTime.changeTimeToStamp("HHmmss")
        requireView().findViewById<TextView>(R.id.startSleepTime).text = startCal.toPatternString("HH:mm")
        endCal.timeInMillis = endTime.changeTimeToStamp("HHmmss")
        requireView().findViewById<TextView>(R.id.endSleepTime).text = endCal.toPatternString("HH:mm")
        // The switch is on only when the stored value is exactly "1", so null settings leave it
        // off.
        requireView().findViewById<SwitchMaterial>(R.id.sleepRecordToggle).isChecked = "1" == DeviceConfigMMKV.wSeriesSettings?.sleepSwitch
    }

    private fun commitSleepSetting(sleepSwitch: Int, start: String, end: String) {
        rxLifeScope.execute({
            // The range request runs before the switch request, and the toast and pop follow only
            // after both calls in this block return.
            WSeriesNetworkService.setSleepTimeRange(start, end)
            WSeriesNetworkService.setSleepMeasureSwitch(sleepSwitch)
            ToastKit.show(R.string.save_successful)
            pop()
        }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
    }
}
